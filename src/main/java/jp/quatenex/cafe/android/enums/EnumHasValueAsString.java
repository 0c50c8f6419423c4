/*
 * Lets code read the wire string of any enum that implements it.
 */
package jp.quatenex.cafe.android.enums;

/**
 * 通信上の値(文字列)を持つ列挙型
 */
public interface EnumHasValueAsString {

    String getValue();
}

/*
 * Names the simple and full message display modes by lowercase strings; fromType matches exactly
 * and returns SIMPLE for anything else, so "Full" or null gives SIMPLE.
 */
package jp.quatenex.cafe.android.enums;

/**
 * メッセージ表示種類
 */
public enum MessageBoardType {

    /** 簡略 */
    SIMPLE("simple"),

    /** 完全 */
    FULL("full");

    /** 種類値 */
    private final String type;

    private MessageBoardType(String type){
        this. type = type;
    }

    public String getType(){
        return type;
    }

    public static MessageBoardType fromType(String type){
        for (MessageBoardType constant: values()) {
            if(constant.getType().equals(type)) {
                return constant;
            }
        }
        return SIMPLE;
    }
}

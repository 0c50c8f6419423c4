/*
 * Declares an empty class with no members.
 */
package jp.quatenex.android.artist.ygfamily.photo;

public class PhotoGridViewTypeA {
}

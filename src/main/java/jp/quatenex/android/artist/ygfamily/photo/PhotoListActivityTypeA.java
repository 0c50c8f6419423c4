/*
 * Declares an empty placeholder class with no members.
 */
package jp.quatenex.android.artist.ygfamily.photo;

public class PhotoListActivityTypeA {
}

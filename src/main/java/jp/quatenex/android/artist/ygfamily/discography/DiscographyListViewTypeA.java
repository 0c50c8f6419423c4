/*
 * Declares the public class DiscographyListViewTypeA with an empty body.
 */
package jp.quatenex.android.artist.ygfamily.discography;

public class DiscographyListViewTypeA {

}

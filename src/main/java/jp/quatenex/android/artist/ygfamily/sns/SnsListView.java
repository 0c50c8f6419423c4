/*
 * Declares the public SnsListView class in the sns package, with no members.
 */
package jp.quatenex.android.artist.ygfamily.sns;

public class SnsListView {
}

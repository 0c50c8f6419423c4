/*
 * Declares an empty MenuView class in the main package, with no members.
 */
package jp.quatenex.android.artist.ygfamily.main;

public class MenuView {
}

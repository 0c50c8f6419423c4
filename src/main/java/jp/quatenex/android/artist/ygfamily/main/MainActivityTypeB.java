/*
 * Declares an empty class with no members and no supertype.
 */
package jp.quatenex.android.artist.ygfamily.main;

public class MainActivityTypeB {
}

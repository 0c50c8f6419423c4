/*
 * Declares the public StoreView class in the store package, with no members.
 */
package jp.quatenex.android.artist.ygfamily.store;

public class StoreView {
}

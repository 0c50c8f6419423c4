/*
 * Declares the public StoreActivityTypeC class in the store package, with no members.
 */
package jp.quatenex.android.artist.ygfamily.store;

public class StoreActivityTypeC {
}

/*
 * Declares a class with no fields or methods.
 */
package jp.quatenex.android.artist.ygfamily.music;

public class MiniPlayerView {
}

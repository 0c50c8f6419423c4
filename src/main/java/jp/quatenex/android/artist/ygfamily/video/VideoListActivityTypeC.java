/*
 * Declares an empty class with no fields or methods.
 */
package jp.quatenex.android.artist.ygfamily.video;

public class VideoListActivityTypeC {
}

package jp.quatenex.android.artist.ygfamily.settings.profile;

/**
 * One image of an IImageList; the list only passes it around.
 */
public interface IImage {
}

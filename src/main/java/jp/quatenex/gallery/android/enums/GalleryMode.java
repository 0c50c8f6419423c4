/*
 * Picker content mode, chosen from an intent MIME type.
 */
package jp.quatenex.gallery.android.enums;

/**
 * What the picker lists: photos, or videos (an intent type of video/*).
 */
public enum GalleryMode {
	IMAGE, VIDEO;

	public static GalleryMode fromIntentType(String type) {
		return (type != null && type.startsWith("video")) ? VIDEO : IMAGE;
	}
}

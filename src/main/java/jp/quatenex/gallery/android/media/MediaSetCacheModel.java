/*
 * Plain bean for one cached media set, holding its id, item count, name and thumbnail URL, each
 * with a getter and setter; nothing is checked or derived, so an unset field stays 0 or null.
 */
package jp.quatenex.gallery.android.media;

/**
 * One cached media-set summary (a line of GalleryMediaSetInfoCache's file).
 */
public class MediaSetCacheModel {
	private long mediaId;
	private int itemCount;
	private String mediaName;
	private String thumnailUrl;

	public long getMediaId() {
		return mediaId;
	}

	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getThumnailUrl() {
		return thumnailUrl;
	}

	public void setThumnailUrl(String thumnailUrl) {
		this.thumnailUrl = thumnailUrl;
	}
}

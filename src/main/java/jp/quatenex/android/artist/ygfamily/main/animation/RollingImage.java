/*
 * Serializable holder for a list of image URL strings to download for the rolling display, with a
 * last-modified time that stays 0 until it is set.
 */
package jp.quatenex.android.artist.ygfamily.main.animation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * rolling image download용 URL list 
 */
public final class RollingImage implements Serializable {

	private static final long serialVersionUID = 1910359666346253007L;

	private long lastModifiedTime = 0;

	private List<String> imageList = new ArrayList<String>();

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	/**
	 * Returns the live list, not a copy, so changes a caller makes reach this object.
	 */
	public List<String> getImageList() {
		return imageList;
	}

	public void addImage(String image) {
		imageList.add(image);
	}

	@Override
	public String toString() {
		return "RollingImage [lastModifiedTime=" + lastModifiedTime + ", imageList=" + imageList + "]";
	}
}

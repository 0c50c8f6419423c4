/*
 * Album entry with title, description, release value, songs and a cover image; like MixItems, it
 * can act as a header row through checkTitle.
 */
package jp.quatenex.android.artist.ygfamily.model.music;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.model.Items;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;

public class MusicItems extends Items {

	private String title;
	private String description;
	private String released;
	private List<MusicSongs> songs;
	private ThumbnailMedia coverImage;
	private boolean checkTitle = false;

	public String getDescription() {
		return description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getReleased() {
		return released;
	}

	public List<MusicSongs> getSongs() {
		return songs;
	}

	public ThumbnailMedia getCoverImage() {
		return coverImage;
	}

	/**
	 * Returns the header flag, not whether title is non-null.
	 */
	public boolean isTitle() {
		return checkTitle;
	}

	public void setCheckTitle(boolean checkTitle) {
		this.checkTitle = checkTitle;
	}
}

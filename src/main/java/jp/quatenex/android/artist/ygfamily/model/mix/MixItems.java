/*
 * Feed entry carrying text, title, comments and thumbnail media, which can also serve as a date
 * header row when checkTitle is set. getDate treats a timestamp string as milliseconds since the
 * epoch. By default it uses the value from getCreated and formats it with SimpleDateFormat in the
 * default time zone.
 */
package jp.quatenex.android.artist.ygfamily.model.mix;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.model.Comments;
import jp.quatenex.android.artist.ygfamily.model.Items;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;

public class MixItems extends Items {

	private String text;
	private String title;
	private List<Comments> comments;
	/**
	 * Defaults to false, so ordinary entries are not treated as header rows.
	 */
	private boolean checkTitle = false;

	private List<ThumbnailMedia> medias;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public List<Comments> getComments() {
		return comments;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the header flag, not whether a title string is present.
	 */
	public boolean isTitle() {
		return checkTitle;
	}

	public void setCheckTitle(boolean checkTitle) {
		this.checkTitle = checkTitle;
	}

	public List<ThumbnailMedia> getMedias() {
		return medias;
	}

	public void setMedias(List<ThumbnailMedia> medias) {
		this.medias = medias;
	}

	public String getDate(String dateFormat){
		return getDate(getCreated(), dateFormat);
	}

	/**
	 * A null timestamp falls back to 0, the epoch, and a non-numeric one makes Long.valueOf throw
	 * NumberFormatException. A null format yields an empty string. Example: "86400000" with
	 * "yyyy.MM.dd" formats the day one day after the epoch, in the default time zone.
	 */
	public String getDate(String timestamp, String dateFormat){
		long date = 0;
		String dateString = "";

		if(timestamp != null){
			date = Long.valueOf(timestamp);
		}

		if(dateFormat != null){
			// Built anew on each call with the default locale; an invalid pattern throws
			// IllegalArgumentException.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(date);
			dateString = sdf.format(cal.getTime());
		}

		return dateString;
	}
}

/*
 * Read-only holder for a video's id, URL and expiry value, all kept as strings with no setters.
 */
package jp.quatenex.android.artist.ygfamily.model.media;

public class MediaResult {

	private String videoId;
	private String videoUrl;
	private String expireSecond;

	public String getVideoId() {
		return videoId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getExpireSecond() {
		return expireSecond;
	}
}

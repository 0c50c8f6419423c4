/*
 * Video response extending ErrorType that pairs a MediaResult with a timestamp string; both fields
 * are read-only here.
 */
package jp.quatenex.android.artist.ygfamily.model.media;

import jp.quatenex.android.artist.ygfamily.model.ErrorType;

public class MediaVideo extends ErrorType {

	private MediaResult result;
	private String timestamp;

	public MediaResult getResult() {
		return result;
	}

	public String getTimestamp() {
		return timestamp;
	}
}

/*
 * Holds a video id, its play URL and an expiry in seconds, read field by field from a Jackson
 * parser positioned on the object's START_OBJECT.
 */
package jp.quatenex.cafe.android.api.model.post;

import android.os.Parcel;
import android.text.TextUtils;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class VideoPlayUrlResultModel extends AbstractBaseModel implements JacksonPopulatable {
	private static final long serialVersionUID = 2441413130042875322L;
	
	private int expireSecond = 0;
	private String videoId = "";
	private String videoUrl = "";
	
	public int getExpireSecond() {
		return expireSecond;
	}

	public void setExpireSecond(int expireSecond) {
		this.expireSecond = expireSecond;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
	@Override
	public boolean isEmpty() {
		// Counts as empty when videoId is null or "", whatever the URL or expiry hold.
		return (TextUtils.isEmpty(videoId)) ? true : false;
	}
	
	@Override
	public void populate(JsonParser parser) throws JsonParseException, IOException {
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String key = parser.getCurrentName();
			parser.nextToken();
			// The key is compared after advancing to its value, so getIntValue and getText read
			// that value; getIntValue throws if expireSecond is not numeric.
			if (key.equals("expireSecond")) {
				setExpireSecond(parser.getIntValue());
			} else if (key.equals("videoId")) {
				setVideoId(parser.getText());
			} else if (key.equals("videoUrl")) {
				setVideoUrl(parser.getText());
			} else {
				// Unknown keys are skipped, including whole nested objects or arrays, so extra
				// server fields do not stop parsing.
				parser.skipChildren();
			}
		}
	}
}

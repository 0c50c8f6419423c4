/*
 * Builds the JSON body for posting a comment to a post, and compares two such requests with or
 * without their unique key. Each instance gets a fresh key on construction, and
 * refreshAppUniqueKey replaces it.
 */
package jp.quatenex.cafe.android.api.model.post;

import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.cafe.android.util.UniqueRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteCommentRequestModel implements UniqueRequestable {
	private long cafeId;
	private long postId;
	private String text;
	private String appUniqueKey;

	public WriteCommentRequestModel() {
		cafeId = 0;
		postId = 0;
		text = "";
		appUniqueKey = UniqueRequestUtil.newKey();
	}
	
	@Override
	public String toString() {
		return NaverCafeStringUtils.reflectionToString(this);
	}
	public long getCafeId() {
		return cafeId;
	}
	public void setCafeId(long cafeId) {
		this.cafeId = cafeId;
	}
	public void setPostId(long postId) {
		this.postId = postId;
	}
	public long getPostId() {
		return postId;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}
	public JSONObject makeWriteCommentRequestBody() throws JSONException {
		JSONObject requestBody = new JSONObject();
		JSONObject post = new JSONObject();
		// The body nests the post id and carries no cafeId; cafeId only takes part in equals.
		post.put("id", getPostId());
		requestBody.put("post", post);
		requestBody.put("text", getText());
		requestBody.put("appUniqueKey", appUniqueKey);
		return requestBody;
	}
	
	@Override
	public String getAppUniqueKey() {
		return appUniqueKey;
	}

	@Override
	public void setAppUniqueKey(String appUniqueKey) {
		this.appUniqueKey = appUniqueKey;
	}
	
	@Override
	public String refreshAppUniqueKey() {
		appUniqueKey = UniqueRequestUtil.newKey();
		return appUniqueKey;
	}
	
	@Override
	public boolean isIdentical(UniqueRequestable obj) {
		// Swaps in the other request's key so that equals compares every other field, then
		// restores its own. For two requests with the same cafe, post and text but keys A and B,
		// this returns true while equals returns false.
		String tmp = appUniqueKey;
		appUniqueKey = obj.getAppUniqueKey();
		boolean result = equals(obj);
		appUniqueKey = tmp;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof WriteCommentRequestModel) {
			WriteCommentRequestModel m = (WriteCommentRequestModel) obj;
			// text and appUniqueKey are compared null-safely; any object that is not a
			// WriteCommentRequestModel gives false.
			return cafeId == m.cafeId
				&& postId == m.postId
				&& ((text == null) ? m.text == null : text.equals(m.text))
				&& ((appUniqueKey == null) ? m.appUniqueKey == null : appUniqueKey.equals(m.appUniqueKey));
		} else {
			return false;
		}
	}

}

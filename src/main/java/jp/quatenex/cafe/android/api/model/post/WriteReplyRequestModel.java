/*
 * Extends the comment request with a parent comment id, so the body targets a reply under that
 * comment.
 */
package jp.quatenex.cafe.android.api.model.post;

import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteReplyRequestModel extends WriteCommentRequestModel {
	private long parentCommentId;

	public WriteReplyRequestModel() {
		super();
		parentCommentId = 0;
	}
	
	@Override
	public String toString() {
		return NaverCafeStringUtils.reflectionToString(this);
	}
	
	public void setParentCommentId(long parentCommentId) {
		this.parentCommentId = parentCommentId;
	}
	
	public long getParentCommentId() {
		return parentCommentId;
	}
	
	/**
	 * Same fields as the comment body plus a nested parentComment id; cafeId is again left out.
	 */
	public JSONObject makeWriteReplyRequestBody() throws JSONException {
		JSONObject requestBody = new JSONObject();
		JSONObject parentComment = new JSONObject();
		parentComment.put("id", getParentCommentId());
		JSONObject post = new JSONObject();
		post.put("id", getPostId());
		requestBody.put("parentComment", parentComment);
		requestBody.put("post", post);
		requestBody.put("text", getText());
		requestBody.put("appUniqueKey", getAppUniqueKey());
		return requestBody;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Reads the base fields through getters, so the inherited isIdentical, which swaps the
		// base key before calling equals, reaches this override and also compares parentCommentId.
		// Only another WriteReplyRequestModel can match here.
		if (obj instanceof WriteReplyRequestModel) {
			WriteReplyRequestModel m = (WriteReplyRequestModel) obj;
			return getCafeId() == m.getCafeId()
					&& getPostId() == m.getPostId()
					&& ((getText() == null) ? m.getText() == null : getText().equals(((m.getText()))))
					&& ((getAppUniqueKey() == null) ? m.getAppUniqueKey() == null : getAppUniqueKey().equals(m.getAppUniqueKey()))
					&& parentCommentId == m.parentCommentId;
		} else {
			return false;
		}
	}

}

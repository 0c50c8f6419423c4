/*
 * Pairs one cafe with its list of posts, parsed from a JSON object by populate. The "cafe" and
 * "posts" fields go to their own models' valueOf, a scalar "status" goes to setStatus, and every
 * other field is logged and skipped. After parsing, each post's board is pointed at this cafe.
 */
package jp.quatenex.cafe.android.api.model;

import android.os.Parcel;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.api.model.post.PostListModel;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.util.Logger;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class CafeWithPostsModel extends AbstractStatusHolderModel implements
		JacksonPopulatable, AwareModified {
	private static final long serialVersionUID = -5626465734944629738L;

	private CafeItemModel cafe = new CafeItemModel();

	private PostListModel postList = new PostListModel();

	/**
	 * Separate from AwareId.ItemType; NEED_APPROVAL marks entries such as those built by
	 * newApprovalNeededItem.
	 */
	private ItemType itemType = ItemType.GENERAL;

	public enum ItemType {
		GENERAL, NEED_APPROVAL
	}

	public CafeWithPostsModel() {
	}

	public CafeItemModel getCafe() {
		return cafe;
	}

	public void setCafe(CafeItemModel cafe) {
		this.cafe = cafe;
	}

	public PostListModel getPostList() {
		return postList;
	}

	public void setPostList(PostListModel postList) {
		this.postList = postList;
	}

	public ItemType getItemType() {
		return itemType;
	}

	public void setItemType(ItemType itemType) {
		this.itemType = itemType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	@Override
	public boolean isSourceModified() {
		return false;
	}

	@Override
	public void setSourceModified(boolean modified) {
	}

	@Override
	public void populate(JsonParser jp) throws JsonParseException, IOException {
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String key = jp.getCurrentName();

			jp.nextToken();
			if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
				parseObject(jp, key);
			} else if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
				parseArray(jp, key);
			} else {
				parseValue(jp, key);
			}
		}
		
		// Runs after the loop so that each board gets the final cafe, whatever order "cafe" and
		// "posts" appear in within the JSON.
		fillCafeToPostItemModel();
	}

	private void fillCafeToPostItemModel() {
		// If there is no list or it holds no posts, there is nothing to link.
		if (null == postList || null == postList.getItems()
		|| postList.getItems().isEmpty()) {
			return;
		}	
		
		for (PostItemModel item : postList.getItems()) {
			// Null posts and posts without a board are left untouched.
			if (item != null && item.getBoard() != null)
				item.getBoard().setCafe(cafe);
		}
	}

	private void parseObject(JsonParser jp, String key)
			throws JsonParseException, IOException {
		if (key.equals("posts")) {
			setPostList(PostListModel.valueOf(jp));
		} else if (key.equals("cafe")) {
			setCafe(CafeItemModel.valueOf(jp));
		} else {
			Logger.w("skipping \"" + key + "\"");
			jp.skipChildren();
		}
	}

	private void parseArray(JsonParser jp, String key)
			throws JsonParseException, IOException {
		Logger.w("skipping \"" + key + "\"");
		jp.skipChildren();
	}

	private void parseValue(JsonParser jp, String key)
			throws JsonParseException, IOException {
		if (key.equals("status")) {
			// Enum.valueOf throws IllegalArgumentException for a status name with no matching
			// constant.
			setStatus(CafeObjectStatus.valueOf(jp.getText()));
		} else {
			Logger.w("skipping \"" + key + "\"");
			// skipChildren does nothing on a scalar, so this step only moves on to the next field.
			jp.skipChildren();
		}
	}

	public static CafeWithPostsModel valueOf(JsonParser jp)
			throws JsonParseException, IOException {
		CafeWithPostsModel item = new CafeWithPostsModel();
		item.populate(jp);
		return item;
	}

	@Override
	public boolean isEmpty() {
		// The entry is empty when the cafe's id is 0, whatever the posts hold.
		return 0 == cafe.getId();
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	public static CafeWithPostsModel newApprovalNeededItem() {
		// Builds an entry with the default cafe and posts, differing from a fresh one only in its
		// NEED_APPROVAL type.
		CafeWithPostsModel model = new CafeWithPostsModel();
		model.setItemType(ItemType.NEED_APPROVAL);
		return model;
	}

}

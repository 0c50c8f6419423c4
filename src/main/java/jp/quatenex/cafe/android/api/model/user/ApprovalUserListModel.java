/*
 * Holds one page of approval users read from a JSON object, together with its cursors and counts,
 * and carries it between Android components as a Parcelable. valueOf creates a default instance
 * and hands the parser to populate. populate walks the object's fields, sending arrays to
 * parseArray and scalars to parseValue, and skips nested objects. The items array becomes
 * ApprovalUserModel entries appended to the items list. writeToParcel and the Parcel constructor
 * must write and read the six values in the same order.
 */
package jp.quatenex.cafe.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.api.helper.JacksonIterater;
import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ApprovalUserListModel extends AbstractBaseModel  implements JacksonPopulatable, Parcelable {

	private static final long serialVersionUID = 2366943952759544525L;

	private long totalCount = 0;
	private long previousCursor = 0;
	private long nextCursor = 0;
	/**
	 * Starts as an empty list so populate and the Parcel constructor can append to it; setItems
	 * can replace it with null, which isEmpty treats as empty.
	 */
	private List<ApprovalUserModel> items = new ArrayList<ApprovalUserModel>();
	private long nextNewItemCursor = 0;
	private long totalUnreadCount = 0;


	public ApprovalUserListModel() {

	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is totalCount, previousCursor, nextCursor, items, nextNewItemCursor,
		// totalUnreadCount; the Parcel constructor reads in exactly this order, so any change here
		// needs the same change there.
		dest.writeLong(totalCount);
		dest.writeLong(previousCursor);
		dest.writeLong(nextCursor);
		dest.writeTypedList(items);
		dest.writeLong(nextNewItemCursor);
		dest.writeLong(totalUnreadCount);
	}

	public static final Parcelable.Creator<ApprovalUserListModel> CREATOR = new Parcelable.Creator<ApprovalUserListModel>() {
		@Override
		public ApprovalUserListModel createFromParcel(Parcel source) {
			return new ApprovalUserListModel(source);
		}

		@Override
		public ApprovalUserListModel[] newArray(int size) {
			return new ApprovalUserListModel[size];
		}
	};


	// 내부 변환 생성자
	public ApprovalUserListModel(Parcel in) {
		// Runs the default constructor first so items is a fresh empty list for readTypedList to
		// fill.
		this();

		totalCount = in.readLong();
		previousCursor = in.readLong();
		nextCursor = in.readLong();
		in.readTypedList(items, ApprovalUserModel.CREATOR);
		nextNewItemCursor = in.readLong();
		totalUnreadCount = in.readLong();
	}


	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public long getPreviousCursor() {
		return previousCursor;
	}

	public void setPreviousCursor(long previousCursor) {
		this.previousCursor = previousCursor;
	}

	public long getNextCursor() {
		return nextCursor;
	}

	public void setNextCursor(long nextCursor) {
		this.nextCursor = nextCursor;
	}

	public List<ApprovalUserModel> getItems() {
		return items;
	}

	public void setItems(List<ApprovalUserModel> items) {
		this.items = items;
	}

	public long getNextNewItemCursor() {
		return nextNewItemCursor;
	}

	public void setNextNewItemCursor(long nextNewItemCursor) {
		this.nextNewItemCursor = nextNewItemCursor;
	}

	public long getTotalUnreadCount() {
		return totalUnreadCount;
	}

	public void setTotalUnreadCount(long totalUnreadCount) {
		this.totalUnreadCount = totalUnreadCount;
	}


	/********************************************************************************************************
	 * Populatable 습니다.
	 ********************************************************************************************************/
	@Override
	public void populate(JsonParser jp) throws JsonParseException, IOException {

		// Expects the parser on the object's START_OBJECT; each pass reads a field name, the next
		// token is its value, and the loop ends on the matching END_OBJECT.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String key = jp.getCurrentName();

			jp.nextToken();
			if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
				// Nested objects are skipped whole so their inner fields are not mistaken for
				// top-level keys.
				jp.skipChildren();
			} else if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
				parseArray(jp, key);
			} else {
				parseValue(jp, key);
			}
		}
	}

	private void parseValue(JsonParser jp, String key) throws IOException, JsonParseException {
		// Numeric fields arrive as text and go through NumericUtils.valueOfLong; a key absent from
		// the JSON keeps its default of 0.
		if (key.equals("previousCursor")) setPreviousCursor(NumericUtils.valueOfLong(jp.getText()));
		else if (key.equals("nextCursor")) setNextCursor(NumericUtils.valueOfLong(jp.getText()));
		else if (key.equals("totalCount")) setTotalCount(NumericUtils.valueOfLong(jp.getText()));
		else if (key.equals("nextNewItemCursor")) setNextNewItemCursor(NumericUtils.valueOfLong(jp.getText()));
		else if (key.equals("totalUnreadCount")) setTotalUnreadCount(NumericUtils.valueOfLong(jp.getText()));
		else {
			// For a scalar token Jackson's skipChildren does nothing, so unknown keys are simply
			// ignored.
			jp.skipChildren();
		}
	}

	private void parseArray(final JsonParser jp, String key) throws JsonParseException, IOException {
		if (key.equals("items")) {
			JacksonIterater.iterateArray(jp, new JacksonIterater.IteratorMethod() {
				@Override
				public void execute() throws JsonParseException, IOException {
					// Appends rather than replaces, so populating the same instance twice
					// accumulates items from both arrays.
					getItems().add(ApprovalUserModel.valueOf(jp));
				}
			});
		} else {
			jp.skipChildren();
		}
	}

	public static ApprovalUserListModel valueOf(JsonParser jp) throws JsonParseException, IOException {
		ApprovalUserListModel item = new ApprovalUserListModel();
		item.populate(jp);

		return item;
	}


	@Override
	public boolean isEmpty() {
		// Looks only at items: a page with totalCount 5 but an empty items array still counts as
		// empty.
		return (null == items || items.isEmpty() ? true : false);
	}

}

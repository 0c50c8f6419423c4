/*
 * Holds one page of invitation items together with the cursor values used for paging. It can be
 * filled from an org.json JSONObject or by streaming tokens from a Jackson parser, and it is
 * passed between Android components as a Parcel. On the Jackson path, each field is routed by
 * token type: nested objects are skipped, arrays go to parseArray, and scalar values go to
 * parseValue. A cursor of 0 means there is no such page, which is what hasMore, hasPrevious and
 * hasFolded test. The modified flag travels through the parcel, but neither populate method sets
 * it.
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
import jp.quatenex.cafe.android.api.model.AwareModified;
import jp.quatenex.cafe.android.api.model.INavigableResponse;
import jp.quatenex.cafe.android.enums.PseudoBoolean;
import jp.quatenex.cafe.android.util.LongUtils;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationListModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable, INavigableResponse, AwareModified, Cloneable {

	private static final long serialVersionUID = -8670758453588615531L;

	/**
	 * Rebuilds instances through the Parcel constructor, so that constructor must read fields in
	 * the same order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<InvitationListModel> CREATOR = new Parcelable.Creator<InvitationListModel>() {
		public InvitationListModel createFromParcel(Parcel source) {
			return new InvitationListModel(source);
		}

		public InvitationListModel[] newArray(int size) {
			return new InvitationListModel[size];
		}
	};

	private long previousCursor;
	private long foldedCursor;
	private long nextCursor;
	/**
	 * Both populate methods append to this list instead of replacing it, so populating the same
	 * instance twice accumulates items from both sources.
	 */
	private List<InvitationItemModel> items;

	private boolean modified;

	public InvitationListModel() {
		previousCursor = 0;
		foldedCursor = 0;
		nextCursor = 0;
		items = new ArrayList<InvitationItemModel>();

		modified = false;
	}

	/**
	 * The read order must mirror writeToParcel exactly: three cursors, then the typed item list,
	 * then the flag byte. Changing one side without the other misreads every later field.
	 */
	public InvitationListModel(Parcel in) {
		previousCursor = in.readLong();
		foldedCursor = in.readLong();
		nextCursor = in.readLong();
		items = new ArrayList<InvitationItemModel>();
		in.readTypedList(items, InvitationItemModel.CREATOR);

		modified = PseudoBoolean.toBoolean(in.readByte());
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(previousCursor);
		dest.writeLong(foldedCursor);
		dest.writeLong(nextCursor);
		dest.writeTypedList(items);

		dest.writeByte(PseudoBoolean.toByte(modified));
	}

	/**
	 * Counts as empty only when all three cursors are 0 and no items were loaded; a page holding
	 * items but no cursors is not empty.
	 */
	public boolean isEmpty() {
		return (0 == previousCursor) && (0 == foldedCursor) && (0 == nextCursor) && (items.size() == 0);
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


	public List<InvitationItemModel> getItems() {
		return items;
	}

	public void setItems(List<InvitationItemModel> items) {
		this.items = items;
	}

	/**
	 * super.clone copies the cursors and the flag, and the item list is then copied shallowly.
	 * Adding to or removing from the clone's list leaves the original untouched, but both lists
	 * share the same InvitationItemModel objects. The cast requires items to be an ArrayList.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		InvitationListModel myObj = (InvitationListModel)super.clone();
		myObj.items = (List<InvitationItemModel>) ((ArrayList<InvitationItemModel>)items).clone();
		return myObj;
	}

	/**
	 * For example, nextCursor 120 gives true and nextCursor 0 gives false.
	 */
	public boolean hasMore() {
		return 0 != nextCursor;
	}

	public boolean hasPrevious() {
		return 0 != previousCursor;
	}

	public long getFoldedCursor() {
		return foldedCursor;
	}

	public void setFoldedCursor(long foldedCursor) {
		this.foldedCursor = foldedCursor;
	}

	public boolean hasFolded() {
		return 0 != foldedCursor;
	}

	@Override
	public boolean isSourceModified() {
		return modified;
	}

	@Override
	public void setSourceModified(boolean modified) {
		this.modified = modified;
	}

	public static InvitationListModel valueOf(JsonParser parser) throws JsonParseException, IOException {
		InvitationListModel item = new InvitationListModel();
		item.populate(parser);
		return item;
	}

	public static InvitationListModel valueOf(JSONObject json) throws JSONException {
		InvitationListModel item = new InvitationListModel();
		item.populate(json);
		return item;
	}

	/**
	 * foldedCursor is not read here, so it keeps its current value. getJSONArray throws
	 * JSONException when "items" is missing or is not an array.
	 */
	public void populate(JSONObject json) throws JSONException {
		this.setPreviousCursor(LongUtils.valueOf(json.optString("previousCursor")));
		this.setNextCursor(LongUtils.valueOf(json.optString("nextCursor")));
		JSONArray array = json.getJSONArray("items");
		for (int i = 0, limit = array.length(); i < limit; i++) {
			this.getItems().add(InvitationItemModel.valueOf(array.getJSONObject(i)));
		}
	}

	/**
	 * Each pass reads a field name and then advances to its value. Nested objects and arrays are
	 * consumed whole by skipChildren or parseArray, so the next nextToken lands on the following
	 * field name, and the loop stops at this object's END_OBJECT.
	 */
	public void populate(final JsonParser parser) throws JsonParseException, IOException {
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String key = parser.getCurrentName();
			parser.nextToken();
			if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
				parser.skipChildren();
			} else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				parseArray(parser, key);
			} else {
				parseValue(parser, key);
			}
		}
	}

	/**
	 * Jackson's getText returns the token text for numbers and strings alike, so a cursor sent as
	 * 42 or as "42" reaches NumericUtils as the same string. Unknown scalar keys are ignored.
	 */
	private void parseValue(final JsonParser parser, String key) throws IOException, JsonParseException {
		if (key.equals("previousCursor")) {
			this.setPreviousCursor(NumericUtils.valueOfLong(parser.getText()));
		} else if (key.equals("nextCursor")) {
			this.setNextCursor(NumericUtils.valueOfLong(parser.getText()));
		}
	}

	/**
	 * Each element of "items" is parsed by InvitationItemModel.valueOf and appended in array
	 * order. Any other array is skipped so that the parser stays aligned on this object's fields.
	 */
	private void parseArray(final JsonParser parser, String key) throws JsonParseException, IOException {
		if (key.equals("items")) {
			JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {
				public void execute() throws JsonParseException, IOException {
					getItems().add(InvitationItemModel.valueOf(parser));
				}
			});
		} else {
			parser.skipChildren();
		}
	}

}

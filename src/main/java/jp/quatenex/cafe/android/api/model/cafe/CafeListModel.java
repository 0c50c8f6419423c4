/*
 * Holds one page of a cafe list response: the cafe items plus previous, folded and next cursors,
 * popular-index bounds, a total count, highlight tags, and separate favorite and related cafe
 * lists. It is filled either from an org.json JSONObject or by streaming Jackson tokens, and it
 * can travel between Android components as a Parcel. Only the streaming path also collects
 * favoriteCafes, relatedCafes and joinedCafes, and it then prepends marker header items that wrap
 * the first two. hasMore, hasPrevious and hasFolded test the cursors for non-zero, and init resets
 * everything so the instance can be refilled.
 */
package jp.quatenex.cafe.android.api.model.cafe;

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

public class CafeListModel extends AbstractBaseModel implements JacksonPopulatable,
	Parcelable, INavigableResponse, AwareModified, Cloneable {

	private static final long serialVersionUID = 4715578856133830793L;
	private long previousCursor;
	private long foldedCursor;
    private long nextCursor;

    /**
     * After the streaming populate, this list may begin with up to two header entries, favorites
     * first and then related, ahead of the parsed cafes.
     */
    private List<CafeItemModel> items;
    private boolean modified;
    private int totalCount;
    private String highLightTags;
    private long nextPopularIndex;
    private long prevPopularIndex;

    /**
     * Only the streaming populate fills these two lists; the JSONObject path leaves them empty.
     */
    private List<CafeItemModel> favoriteCafes;
    private List<CafeItemModel> relatedCafes;

	public static final Parcelable.Creator<CafeListModel> CREATOR = new Creator<CafeListModel>() {

		@Override
		public CafeListModel[] newArray(int size) {
			return new CafeListModel[size];
		}

		@Override
		public CafeListModel createFromParcel(Parcel source) {
			return new CafeListModel(source);
		}
	};

	// ================================================================
	// Populate
	// ================================================================
	public CafeListModel() {
		// Every list starts empty and non-null, and highLightTags starts as "". isEmpty and both
		// populate methods call size() and add() on the lists without null checks, so they rely on
		// this.
		super();

        previousCursor = 0L;
        foldedCursor = 0L;
        nextCursor = 0L;
        items = new ArrayList<CafeItemModel>();
        modified = false;
        totalCount = 0;
        highLightTags = "";
        nextPopularIndex = 0L;
        prevPopularIndex = 0L;

        favoriteCafes = new ArrayList<CafeItemModel>();
        relatedCafes = new ArrayList<CafeItemModel>();
	}

	/**
	 * Fields are read in the same order writeToParcel writes them. favoriteCafes and relatedCafes
	 * are read back from the parcel as well.
	 */
	public CafeListModel(Parcel in) {
		super();

        previousCursor = in.readLong();
        foldedCursor = in.readLong();
        nextCursor = in.readLong();

        items = new ArrayList<CafeItemModel>();
        in.readTypedList(items, CafeItemModel.CREATOR);

        modified = PseudoBoolean.toBoolean(in.readByte());
        totalCount = in.readInt();
        highLightTags = in.readString();
        nextPopularIndex = in.readLong();
        prevPopularIndex = in.readLong();

        favoriteCafes = new ArrayList<CafeItemModel>();
        in.readTypedList(favoriteCafes, CafeItemModel.CREATOR);
        relatedCafes = new ArrayList<CafeItemModel>();
        in.readTypedList(relatedCafes, CafeItemModel.CREATOR);

	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(previousCursor);
		dest.writeLong(foldedCursor);
		dest.writeLong(nextCursor);
		dest.writeTypedList(this.items);

		// The boolean travels as one byte through PseudoBoolean, and the Parcel constructor
		// converts it back with the same helper.
		dest.writeByte(PseudoBoolean.toByte(this.modified));
		dest.writeInt(this.totalCount);
		dest.writeString(this.highLightTags);
		dest.writeLong(this.nextPopularIndex);
		dest.writeLong(this.prevPopularIndex);

		dest.writeTypedList(favoriteCafes);
		dest.writeTypedList(relatedCafes);
	}

	@Override
	public boolean isEmpty() {
            // Only the cursors, items and totalCount are checked. A list holding nothing but
            // favoriteCafes, relatedCafes, highlight tags or popular indexes still reports empty.
            // All three cursors 0, no items and totalCount 0 give true; any one non-zero cursor
            // gives false.
            return (0L == previousCursor && 0L == foldedCursor && 0L == nextCursor && this.items.size() == 0 && totalCount == 0);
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

	public List<CafeItemModel> getItems() {
		return items;
	}

	public void setItems(List<CafeItemModel> items) {
		this.items = items;
	}

	public List<CafeItemModel> getFavoriteCafes() {
		return favoriteCafes;
	}

	public void setFavoriteCafes(List<CafeItemModel> favoriteCafes) {
		this.favoriteCafes = favoriteCafes;
	}

	public List<CafeItemModel> getRelatedCafes() {
        return relatedCafes;
    }

    public void setRelatedCafes(List<CafeItemModel> relatedCafes) {
        this.relatedCafes = relatedCafes;
    }

	// ================================================================
	// Clone
	// ================================================================
	@SuppressWarnings("unchecked")
	@Override
	public Object clone() throws CloneNotSupportedException {
		CafeListModel myObj = (CafeListModel) super.clone();
		// The clone gets its own ArrayList of items, so adding or removing entries does not affect
		// this instance, but the CafeItemModel elements themselves are shared. The cast requires
		// items to be an ArrayList, so a different List type passed to setItems makes this throw
		// ClassCastException. favoriteCafes and relatedCafes are not re-copied here.
		myObj.items = (List<CafeItemModel>) ((ArrayList<CafeItemModel>) this.items).clone();
		return myObj;
	}

	@Override
	public boolean hasMore() {
		// A nextCursor of 0 means there is no further page; any other value, including a negative
		// one, counts as more.
		return (0 != this.nextCursor);
	}

	@Override
	public boolean hasPrevious() {
		return (0 != this.previousCursor);
	}

    public long getFoldedCursor() {
        return foldedCursor;
    }

    public void setFoldedCursor(long foldedCursor) {
        this.foldedCursor = foldedCursor;
    }

    /**
     * foldedCursor is set only by setFoldedCursor or the Parcel constructor; neither populate
     * method reads it.
     */
    public boolean hasFolded() {
        return (0 != this.foldedCursor);
    }

	@Override
	public boolean isSourceModified() {
		return this.modified;
	}

	@Override
	public void setSourceModified(boolean modified) {
		this.modified = modified;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setHighLightTags(String tags) {
		this.highLightTags = tags;
	}

	public String getHighLightTags() {
		return this.highLightTags;
	}

	public void setNextPopularIndex(long index) {
		this.nextPopularIndex = index;
	}

	public long getNextPopularIndex() {
		return this.nextPopularIndex;
	}

	public void setPrevPopularIndex(long index) {
		this.prevPopularIndex = index;
	}

	public long getPrevPopularIndex() {
		return this.prevPopularIndex;
	}


	// ================================================================
	// Mapping Methods
	// ================================================================
	public void populate(JSONObject json) throws JSONException {
		// Null input leaves the model untouched. Both cursors are always assigned, from optString,
		// which yields "" for a missing key. The optional fields are set only when their key
		// exists. Parsed cafes are appended to the existing items rather than replacing them.
		if (json == null) return;
		setPreviousCursor(LongUtils.valueOf(json.optString("previousCursor")));
		setNextCursor(LongUtils.valueOf(json.optString("nextCursor")));
		if (json.has("highlightTags")) setHighLightTags(json.optString("highlightTags"));
		if (json.has("nextPopularIndex")) setNextPopularIndex(LongUtils.valueOf(json.optString("nextPopularIndex")));
		if (json.has("prevPopularIndex")) setPrevPopularIndex(LongUtils.valueOf(json.optString("prevPopularIndex")));
		// Integer.valueOf throws NumberFormatException when totalCount is present but is not
		// integer text, for example "12.5".
		if (json.has("totalCount")) setTotalCount(Integer.valueOf(json.optString("totalCount")));

		// getJSONArray throws JSONException if items is absent. This path never reads the
		// favorite, related or joined arrays, so it adds no header entries.
		JSONArray array = json.getJSONArray("items");
		for (int i = 0, limit = array.length(); i < limit; i++) {
			getItems().add(CafeItemModel.valueOf(array.getJSONObject(i)));
		}
	}

	@Override
	public void populate(final JsonParser parser) throws JsonParseException,
			IOException {
		// The parser must be on the object's START_OBJECT. Each pass reads a field name, steps
		// onto its value and dispatches it, and the loop ends at the matching END_OBJECT. Nested
		// objects are skipped whole so that their inner END_OBJECT cannot end this loop early.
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

		// This runs after every field has been read, so both extra lists are complete. The related
		// header is inserted at index 0 first and the favorites header second, which puts
		// favorites in front: items [A, B], with both lists non-empty, become [favorites header,
		// related header, A, B].
		if (getRelatedCafes().size() > 0) {
			CafeRelatedItemModel item = new CafeRelatedItemModel();
			item.setId( -99999L); // 특정 ID를 하나 주고 이것으로 비교하면 됨.

			// The nested model holds the same list object as relatedCafes, not a copy, so later
			// changes to relatedCafes, such as init clearing it, show through the header.
			CafeListModel model = new CafeListModel();
			model.setItems(getRelatedCafes());
			item.setRelatedCafes(model);
			getItems().add(0, item);
		}

		if (getFavoriteCafes().size() > 0) {
			CafeHeaderItemModel item = new CafeHeaderItemModel();
			item.setId( -99998L); // 특정 ID를 하나 주고 이것으로 비교하면 됨.

			CafeListModel model = new CafeListModel();
			model.setItems(getFavoriteCafes());
			item.setFavoriteCafes(model);
			getItems().add(0, item);
		}
	}

	private void parseValue(final JsonParser parser, String key)
			throws IOException, JsonParseException {
		// Scalar keys that are not listed here are ignored; foldedCursor has no case here.
		if (key.equals("previousCursor")) {
			setPreviousCursor(NumericUtils.valueOfLong(parser.getText()));

		} else if (key.equals("nextCursor")) {
            setNextCursor(NumericUtils.valueOfLong(parser.getText()));

		} else if (key.equals("highlightTags")) {
			setHighLightTags(parser.getText());

		} else if (key.equals("nextPopularIndex")) {
			setNextPopularIndex(NumericUtils.valueOfLong(parser.getText()));

		} else if (key.equals("prevPopularIndex")) {
			setPrevPopularIndex(NumericUtils.valueOfLong(parser.getText()));

		} else if (key.equals("totalCount")) {
			setTotalCount(NumericUtils.valueOfInt(parser.getText()));

		}
	}

	private void parseArray(final JsonParser parser, String key) throws JsonParseException, IOException {

		// items and joinedCafes both append to the same items list, in the order they appear in
		// the document. Any other array key is skipped with skipChildren so the parser stays
		// aligned on the next field.
		if (key.equals("items")) {
			JacksonIterater.iterateArray(parser,
					new JacksonIterater.IteratorMethod() {
						@Override
						public void execute() throws JsonParseException,
								IOException {
							getItems().add(CafeItemModel.valueOf(parser));
						}
					});
		} else if (key.equals("favoriteCafes")) {
			JacksonIterater.iterateArray(parser,
					new JacksonIterater.IteratorMethod() {
						@Override
						public void execute() throws JsonParseException,
								IOException {
							getFavoriteCafes().add(CafeItemModel.valueOf(parser));
						}
					});
		} else if (key.equals("relatedCafes")) {
			JacksonIterater.iterateArray(parser,
					new JacksonIterater.IteratorMethod() {
						@Override
						public void execute() throws JsonParseException,
								IOException {
							getRelatedCafes().add(CafeItemModel.valueOf(parser));
						}
					});
		} else if (key.equals("joinedCafes")) {
			JacksonIterater.iterateArray(parser,
					new JacksonIterater.IteratorMethod() {
						@Override
						public void execute() throws JsonParseException,
								IOException {
							getItems().add(CafeItemModel.valueOf(parser));
						}
					});
		} else {
			parser.skipChildren();
		}
	}

	/**
	 * A fresh instance is used so that appended items and inserted headers start from empty lists.
	 * The parser must already be on the object's start token, as populate requires.
	 */
	public static CafeListModel valueOf(final JsonParser parser)
			throws JsonParseException, IOException {
		CafeListModel item = new CafeListModel();
		item.populate(parser);
		return item;
	}

	public static CafeListModel valueOf(JSONObject json) throws JSONException {
		CafeListModel item = new CafeListModel();
		item.populate(json);
		return item;
	}

	/**
	 * The lists are cleared in place, not replaced, so anyone holding these list objects sees them
	 * emptied. That includes the nested models that populate built around relatedCafes and
	 * favoriteCafes.
	 */
	public void init() {
        previousCursor = 0L;
        foldedCursor = 0L;
        nextCursor = 0L;
        modified = false;
        totalCount = 0;
        highLightTags = "";
        nextPopularIndex = 0L;
        prevPopularIndex = 0L;

        getItems().clear();
        getFavoriteCafes().clear();
        getRelatedCafes().clear();

	}
}

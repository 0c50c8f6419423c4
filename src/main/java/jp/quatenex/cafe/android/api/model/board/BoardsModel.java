/*
 * Wraps a list of BoardModel entries, taken from the "items" array of a response in either
 * org.json or Jackson form, or from a Parcel. Each element is built through BoardModel.valueOf, so
 * the rules for parsing a single board live there. Both populate methods add to the current list
 * instead of replacing it, so populating the same instance twice yields duplicate boards.
 */
package jp.quatenex.cafe.android.api.model.board;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.api.helper.JacksonIterater;
import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardsModel extends AbstractBaseModel implements JacksonPopulatable {

	private static final long serialVersionUID = -4983883881112161525L;

	/**
	 * Starts as an empty ArrayList. setItems swaps in the caller's list, and later populate calls
	 * then add to that list.
	 */
	private List<BoardModel> items = new ArrayList<BoardModel>();

	public final static Parcelable.Creator<BoardsModel> CREATOR = new Parcelable.Creator<BoardsModel>() {
		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		@Override
		public BoardsModel createFromParcel(Parcel source) {
			return new BoardsModel(source);
		}

		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		@Override
		public BoardsModel[] newArray(int size) {
			return new BoardsModel[size];
		}
	};

	/**
	 * Default constructor.
	 */
	public BoardsModel() {
		super();
	}

	public BoardsModel(Parcel in) {
		super();
		// Reads entries with BoardModel.CREATOR into the existing list, matching the
		// writeTypedList in writeToParcel; no other state is written.
		in.readTypedList(items, BoardModel.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(items);
	}

	@Override
	public boolean isEmpty() {
		// Empty means the list holds no boards, regardless of what any board contains.
		return (0 == items.size());
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(List<BoardModel> items) {
		this.items = items;
	}

	/**
	 * @return the items
	 */
	public List<BoardModel> getItems() {
		return items;
	}

	@Override
	public void populate(JsonParser parser) throws JsonParseException, IOException {
		// Only arrays are acted on. Nested objects are skipped, and for scalar values skipChildren
		// does nothing, so the next nextToken moves past them.
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			// current token is now pointing on field name
			String fieldName = parser.getCurrentName();

			// assign next token to get a value of the field
			parser.nextToken();

			// is the value an object?
			if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
				// get rid of nested objects
				parser.skipChildren();
			} else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				// parse arrays into fields
				parseArray(parser, fieldName);
			} else {
				// skip plain values
				parser.skipChildren();
			}
		}
	}
	
	private void parseArray(final JsonParser parser, String fieldName) throws JsonParseException, IOException {
		if (fieldName.equals("items")) {
			JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {
				@Override
				public void execute() throws JsonParseException, IOException {
					// Adds through getItems, so elements go into whichever list is current at the
					// time.
					getItems().add(BoardModel.valueOf(parser));
				}
			});
		}
	}
 
	public void populate(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}
		
		// getJSONArray throws JSONException when "items" is missing or is not an array, so that
		// key is required. An empty array leaves the list as it was.
		JSONArray items = json.getJSONArray("items");
		int limit = items.length();
		for (int i=0; i < limit; i++) {
			// getJSONObject throws if an element is not an object, which stops the loop after the
			// boards read so far have already been added.
			getItems().add(BoardModel.valueOf(items.getJSONObject(i)));
		}
	}

	public static BoardsModel valueOf(JsonParser parser) throws JsonParseException, IOException {
		BoardsModel item = new BoardsModel();
		item.populate(parser);
		return item;
	}

	public static BoardsModel valueOf(JSONObject json) throws JSONException {
		BoardsModel item = new BoardsModel();
		item.populate(json);
		return item;
	}
	
}

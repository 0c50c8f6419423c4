/*
 * Holds one page of notification items together with the cursors used to page through them. It is
 * filled either by streaming a Jackson parser or from an org.json object, and passed between
 * Android components as a Parcelable. Both valueOf factories start from an instance with zero
 * cursors and an empty list, then call the matching populate, which appends NotificationItemModel
 * entries to that list. A cursor of 0 means there is no such page, which is what hasMore,
 * hasPrevious and hasFolded test. The modified flag travels with the parcel, but parsing does not
 * change it.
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

public class NotificationListModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable, INavigableResponse, AwareModified, Cloneable {

	private static final long serialVersionUID = 4322476130305139981L;

	/**
	 * Lets Android rebuild instances through the Parcel constructor, so that constructor and
	 * writeToParcel must agree on field order.
	 */
	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<NotificationListModel> CREATOR
                         = new Parcelable.Creator<NotificationListModel>() {
                             public NotificationListModel createFromParcel(Parcel in) {
                                 return new NotificationListModel(in);
                             }

                             public NotificationListModel[] newArray(int size) {
                                 return new NotificationListModel[size];
                             }
                         };
    
	/**
	 * Each cursor is a page position taken from the response; 0 stands for none, as the has*
	 * checks show.
	 */
	private long previousCursor;
	private long foldedCursor;
	private long nextCursor;
	private long nextNewItemCursor;
	
	private List<NotificationItemModel> items;
	
	/**
	 * Read and written only through isSourceModified and setSourceModified; populate leaves it
	 * alone.
	 */
	private boolean modified;
	
	public NotificationListModel() {
		this.previousCursor = 0;
		this.foldedCursor = 0;
		this.nextCursor = 0;
		this.nextNewItemCursor = 0;
		
		this.items = new ArrayList<NotificationItemModel>();
		this.modified = false;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them: four longs, then the typed item
	 * list, then one byte for the modified flag. A new field must go at the same position in both
	 * methods, or every later value lands in the wrong field.
	 */
	public NotificationListModel(Parcel in) {
		this.previousCursor = in.readLong();
		this.foldedCursor = in.readLong();
		this.nextCursor = in.readLong();
		this.nextNewItemCursor = in.readLong();

		this.items = new ArrayList<NotificationItemModel>();
		in.readTypedList(this.items, NotificationItemModel.CREATOR);
		
		this.modified = PseudoBoolean.toBoolean(in.readByte());
	}

	public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.previousCursor);
        parcel.writeLong(this.foldedCursor);
        parcel.writeLong(this.nextCursor);
        parcel.writeLong(this.nextNewItemCursor);

        parcel.writeTypedList(this.items);

        parcel.writeByte(PseudoBoolean.toByte(this.modified));
	}
	
	/**
	 * True only when previous, folded and next cursors are 0 and there are no items.
	 * nextNewItemCursor is not checked, so an instance with all those at 0 and nextNewItemCursor
	 * 42 still counts as empty.
	 */
	@Override
	public boolean isEmpty(){
		return 0L == previousCursor
			&& 0L == foldedCursor
			&& 0L == nextCursor
			&& items.size() == 0;
	}
	
    /**
     * @return the previousCursor
     */
    public long getPreviousCursor() {
        return previousCursor;
    }

    /**
     * @param previousCursor the previousCursor to set
     */
    public void setPreviousCursor(long previousCursor) {
        this.previousCursor = previousCursor;
    }

    /**
     * @return the nextCursor
     */
    public long getNextCursor() {
        return nextCursor;
    }

    /**
     * @param nextCursor the nextCursor to set
     */
    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }
    
    /**
     * @param nextNewItemCursor the nextNewItemCursor to set
     */
    public void setNextNewItemCursor(long nextNewItemCursor) {
        this.nextNewItemCursor = nextNewItemCursor;
    }
    
    /**
     * @return the nextNewItemCursor
     */

    public long getNextNewItemCursor() {
        return nextNewItemCursor;
    }
    
    /**
     * @return the items
     */
    public List<NotificationItemModel> getItems() {
        return items;
    }

    /**
     * @param items the items to set
     */
    public void setItems(List<NotificationItemModel> items) {
        this.items = items;
    }
    
    /**
     * Gives the copy its own list, so adding or removing items on one copy does not affect the
     * other. The item objects themselves are shared because ArrayList.clone is shallow. The cast
     * requires items to be an ArrayList, so a list of another type passed to setItems makes this
     * throw ClassCastException.
     */
    public Object clone() throws CloneNotSupportedException {
        NotificationListModel myObj = (NotificationListModel) super.clone();
        myObj.items = (List<NotificationItemModel>) ((ArrayList<NotificationItemModel>)this.items).clone();
        return myObj;
    }

	@Override
	public boolean hasMore() {
		return 0L != nextCursor;
	}

	@Override
	public boolean hasPrevious() {
		return 0L != previousCursor;
	}
	
	public long getFoldedCursor() {
		return foldedCursor;
	}

	public void setFoldedCursor(long foldedCursor) {
		this.foldedCursor = foldedCursor;
	}
	
	public boolean hasFolded() {
		return 0L != foldedCursor;
	}

	@Override
	public boolean isSourceModified() {
		return modified;
	}

	@Override
	public void setSourceModified(boolean modified) {
		this.modified = modified;
	}
	
    /**
     * Walks one JSON object field by field: each pass reads a field name, then steps to its value,
     * so the parser must already be inside the object. Nested objects are skipped whole, arrays go
     * to parseArray and scalars to parseValue, and the loop stops at the object's END_OBJECT. For
     * {"nextCursor":"15","items":[...],"meta":{}} it sets nextCursor from "15", appends the items
     * and skips meta.
     */
    @Override
    public void populate(final JsonParser jp) throws JsonParseException, IOException {
        JsonToken token;
        String key;

        // Loop until we are at the end of the object
        while ((token = jp.nextToken()) != JsonToken.END_OBJECT) {
            key = jp.getCurrentName();
            token = jp.nextToken();

            if (token == JsonToken.START_OBJECT) {
                jp.skipChildren();
            } else if (token == JsonToken.START_ARRAY) {
                parseArray(jp, key);
            } else {
                parseValue(jp, key);
            }
        }
    }

    /**
     * Converts the value text with NumericUtils.valueOfLong; any key other than these three is
     * ignored.
     */
    private void parseValue(final JsonParser jp, final String key)
            throws IOException, JsonParseException {
        if (key.equals("previousCursor")) {
            setPreviousCursor(NumericUtils.valueOfLong(jp.getText()));
        } else if (key.equals("nextCursor")) {
            setNextCursor(NumericUtils.valueOfLong(jp.getText()));
        } else if (key.equals("nextNewItemCursor")) {
        	setNextNewItemCursor(NumericUtils.valueOfLong(jp.getText()));
        }
    }

    /**
     * Only "items" is read: each element is built by NotificationItemModel.valueOf from the same
     * parser and appended. Any other array is skipped, which leaves the parser on its closing
     * token for the next loop pass.
     */
    private void parseArray(final JsonParser jp, final String key)
            throws JsonParseException, IOException {
        if (key.equals("items")) {
            JacksonIterater.iterateArray(jp, new JacksonIterater.IteratorMethod() {
                @Override
                public void execute() throws JsonParseException, IOException {
                    getItems().add(NotificationItemModel.valueOf(jp));
                }
            });
        } else {
            jp.skipChildren();
        }
    }
    
    /**
     * Reads the three cursors with optString, which yields an empty string when a key is missing.
     * It then appends every element of the items array. getJSONArray throws JSONException if items
     * is absent or not an array. Items are added to whatever the list already holds, so populating
     * twice duplicates them.
     */
    public void populate(final JSONObject json) throws JSONException {
    	setPreviousCursor(LongUtils.valueOf(json.optString("previousCursor")));
    	setNextCursor(LongUtils.valueOf(json.optString("nextCursor")));
    	setNextNewItemCursor(NumericUtils.valueOfLong(json.optString("nextNewItemCursor")));

        JSONArray array = json.getJSONArray("items");

        final int limit = array.length();
        for (int i = 0; i < limit; i++) {
            getItems().add(NotificationItemModel.valueOf(array.getJSONObject(i)));
        }
    }
    
    /**
     * Both factories return a fresh instance, so the appending populate starts from an empty list.
     */
    public static NotificationListModel valueOf(final JsonParser jp) throws JsonParseException, IOException {
    	NotificationListModel item = new NotificationListModel();
        item.populate(jp);
        return item;
    }

    public static NotificationListModel valueOf(final JSONObject json) throws JSONException {
    	NotificationListModel item = new NotificationListModel();
    	item.populate(json);
        return item;
    }
}

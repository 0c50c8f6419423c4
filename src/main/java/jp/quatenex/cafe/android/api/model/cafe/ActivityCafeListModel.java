/*
 * Holds one page of activity cafe items together with the cursors and total count used to page
 * through a longer list. It fills either from a streaming Jackson parser or from an org.json
 * object. In the streaming case, populate routes scalar fields to parseValue and the items array
 * to parseArray. It moves between Android components through writeToParcel and the Parcel
 * constructor in one fixed field order. A zero cursor means no page in that direction, which
 * hasMore, hasPrevious and isEmpty rely on, and the modified flag changes only through
 * setSourceModified and the Parcel, never from JSON.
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
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活動カフェ一覧のモデル。
 * 
 */
public class ActivityCafeListModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable, INavigableResponse, AwareModified, Cloneable {
    private static final long serialVersionUID = -1333663898455608495L;

	/**
	 * Cursor for the page before this one; 0 means there is none.
	 */
	private long previousCursor;
	private int totalCount;
    /**
     * Cursor for the page after this one; 0 means there is none.
     */
    private long nextCursor;
    private boolean modified;
    
    private List<ActivityCafeModel> items;

    public ActivityCafeListModel() {
        previousCursor = 0;
        totalCount = 0;
        nextCursor = 0;
        modified = false;
        items = new ArrayList<ActivityCafeModel>();
    }

    /**
     * Must mirror writeToParcel: previousCursor, totalCount, nextCursor, the modified byte, then
     * the typed item list, which readTypedList appends into the fresh ArrayList.
     */
    public ActivityCafeListModel(final Parcel in) {
        previousCursor = in.readLong();
        totalCount = in.readInt();
        nextCursor = in.readLong();
        modified = PseudoBoolean.toBoolean(in.readByte());
        items = new ArrayList<ActivityCafeModel>();
        in.readTypedList(items, ActivityCafeModel.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(previousCursor);
        dest.writeInt(totalCount);
        dest.writeLong(nextCursor);
        dest.writeByte(PseudoBoolean.toByte(modified));
        dest.writeTypedList(items);
    }
    
	@Override
	public boolean isEmpty() {
	    // totalCount and the modified flag are not checked, so a model with a nonzero total but no
	    // cursors and no items still counts as empty.
	    return 0 == this.previousCursor && 0 == this.nextCursor && this.items.size() == 0;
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

	public List<ActivityCafeModel> getItems() {
        return items;
    }

    public void setItems(List<ActivityCafeModel> items) {
        this.items = items;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields, including the items reference, so the list is copied
        // next; that copy is shallow, and both lists share the same ActivityCafeModel objects.
        final ActivityCafeListModel myObj = (ActivityCafeListModel) super.clone();
        // Requires items to be an ArrayList; after setItems with another List type this cast
        // throws ClassCastException.
        myObj.items = (List<ActivityCafeModel>) ((ArrayList<ActivityCafeModel>)items).clone();
        return myObj;
    }    
	
	@Override
	public boolean hasMore() {
		// For example, nextCursor 0 gives false, and any other value, positive or negative, gives
		// true.
		return 0 != this.nextCursor;
	}

	@Override
	public boolean hasPrevious() {
        return 0 != this.previousCursor;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
	/**
	 * Items are appended to the current list rather than replacing it, so populating a filled
	 * model again adds the items a second time. getJSONArray throws JSONException when items is
	 * missing or not an array, while the numeric fields are read as text through optString and
	 * converted by NumericUtils.
	 */
	public void populate(JSONObject json) throws JSONException {
		if(json != null) {
	        this.setPreviousCursor(NumericUtils.valueOfLong(json.optString("previousCursor")));
	        this.setNextCursor(NumericUtils.valueOfLong(json.optString("nextCursor")));
	        this.setTotalCount(NumericUtils.valueOfInt(json.optString("totalCount")));
	        
	        final JSONArray items = json.getJSONArray("items");
	        final int limit = items.length();
	        for(int i = 0; i < limit; i++) {
	            this.getItems().add(ActivityCafeModel.valueOf(items.getJSONObject(i)));
	        }
		}
	}

    @Override
    public void populate(final JsonParser parser) throws JsonParseException, IOException {
        // Same field walk as ConfigurationModel: the parser must sit on the object's START_OBJECT,
        // nested objects are skipped, arrays go to parseArray and scalars to parseValue.
        while(parser.nextToken() != JsonToken.END_OBJECT) {
            final String key = parser.getCurrentName();
            parser.nextToken();
            if(parser.getCurrentToken() == JsonToken.START_OBJECT) {
                parser.skipChildren();
            }
            else if(parser.getCurrentToken() == JsonToken.START_ARRAY){
                parseArray(parser, key);
            }
            else {
                parseValue(parser, key);
            }
        }
    }
    
    /**
     * Cursors and count are taken through getText and converted from that text; any other key is
     * ignored.
     */
    private void parseValue(final JsonParser parser, final String key) throws IOException, JsonParseException {
        if(key.equals("previousCursor")) {
            this.setPreviousCursor(NumericUtils.valueOfLong(parser.getText()));
        }
        else if(key.equals("nextCursor")) {
            this.setNextCursor(NumericUtils.valueOfLong(parser.getText()));
        }
        else if(key.equals("totalCount")) {
            this.setTotalCount(NumericUtils.valueOfInt(parser.getText()));
        }
    }

    /**
     * Only the items array is read, with each element handed to ActivityCafeModel.valueOf on the
     * shared parser and appended to the list; any other array is skipped so the field walk stays
     * aligned.
     */
    private void parseArray(final JsonParser parser, final String key) throws JsonParseException, IOException {
        if (key.equals("items")) {
            JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {
                @Override
                public void execute() throws JsonParseException, IOException {
                    ActivityCafeListModel.this.getItems().add(ActivityCafeModel.valueOf(parser));
                }
            });
        } else {
            parser.skipChildren();
        }
    }

	/**
	 * Starts from zero cursors and an empty list, so fields missing from the stream stay at those
	 * defaults.
	 */
	public static ActivityCafeListModel valueOf(JsonParser parser) throws JsonParseException, IOException {
	    ActivityCafeListModel item = new ActivityCafeListModel();
		item.populate(parser);
		return item;
	}

    public static ActivityCafeListModel valueOf(JSONObject json) throws JSONException {
        ActivityCafeListModel item = new ActivityCafeListModel();
        item.populate(json);
        return item;
    }
    
    @Override
    public boolean isSourceModified() {
        return this.modified;
    }

    @Override
    public void setSourceModified(boolean sourceModified) {
        this.modified = sourceModified;
    }    

    /**
     * Creator that Android uses to rebuild the list model through the Parcel constructor.
     */
    public static final Parcelable.Creator<ActivityCafeListModel> CREATOR
        = new Parcelable.Creator<ActivityCafeListModel>() {
            @Override
            public ActivityCafeListModel createFromParcel(final Parcel source) {
                return new ActivityCafeListModel(source);
            }
            @Override
            public ActivityCafeListModel[] newArray(final int size) {
                return new ActivityCafeListModel[size];
            }
        };
}

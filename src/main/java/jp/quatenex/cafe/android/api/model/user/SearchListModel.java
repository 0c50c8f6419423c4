/*
 * Holds one page of user search results: a total count, previous and next cursors, and a list of
 * UserUIModel entries. It is parsed from a Jackson stream or an org.json object and passed between
 * Android components as a Parcelable. The Jackson path fills the cursors, the total count and the
 * items. The org.json path reads only the items array, so its cursors and count stay 0. A value of
 * 0 means absent, which hasMore, hasPrevious and hasTotalCount test.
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
import jp.quatenex.cafe.android.api.model.INavigableResponse;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable, INavigableResponse, Cloneable {
	
	private static final long serialVersionUID = -8670758453628615531L;

	/**
	 * Rebuilds instances through the Parcel constructor, which reads totalCount, both cursors and
	 * then the typed list in the order writeToParcel writes them.
	 */
	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<SearchListModel> CREATOR
                         = new Parcelable.Creator<SearchListModel>() {
                             public SearchListModel createFromParcel(Parcel in) {
                                 return new SearchListModel(in);
                             }

                             public SearchListModel[] newArray(int size) {
                                 return new SearchListModel[size];
                             }
                         };
    
	private long totalCount;
	private long previousCursor;
	private long nextCursor;
	private List<UserUIModel> items;
	
	public SearchListModel() {
		this.totalCount = 0;
		this.previousCursor = 0;
		this.nextCursor = 0;
		this.items = new ArrayList<UserUIModel>();
	}
	
	public SearchListModel(Parcel in) {
		this.totalCount = in.readLong();
		this.previousCursor = in.readLong();
		this.nextCursor = in.readLong();

		this.items = new ArrayList<UserUIModel>();
		in.readTypedList(this.items, UserUIModel.CREATOR);
	}

	public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.totalCount);
        parcel.writeLong(this.previousCursor);
        parcel.writeLong(this.nextCursor);
        
        parcel.writeTypedList(this.items);
	}
	
	/**
	 * True only when the count and both cursors are 0 and the list is empty; a page with
	 * totalCount 0 but one item is not empty.
	 */
	@Override
	public boolean isEmpty(){
		return 0L == totalCount
			&& 0L == previousCursor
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
     * @return the items
     */
    public List<UserUIModel> getItems() {
        return items;
    }

    /**
     * @param items the items to set
     */
    public void setItems(List<UserUIModel> items) {
        this.items = items;
    }
    
    /**
     * Builds a new list on each call, keeping in list order the items whose getChecked is true;
     * the entries are the same objects as in items. A null items list gives an empty result. For A
     * (checked), B (unchecked), C (checked) it returns [A, C].
     */
    public List<UserUIModel> getCheckedUserList() {
		List<UserUIModel> result = new ArrayList<UserUIModel>();

		if (items != null) {
			for (UserUIModel item : items) {
				if (item.getChecked()) {
					result.add(item);
				}
			}
		}
		
		return result;
	}
    
    /**
     * Copies the list so each clone can add or remove entries on its own; the entries stay shared
     * because ArrayList.clone is shallow. items must be an ArrayList for the cast to succeed.
     */
    public Object clone() throws CloneNotSupportedException {
        SearchListModel myObj = (SearchListModel) super.clone();
        myObj.items = (List<UserUIModel>) ((ArrayList<UserUIModel>)this.items).clone();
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
	
	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
	
	/**
	 * A count of 0 is treated as absent, so an empty result set and a missing count look the same.
	 */
	public boolean hasTotalCount() {
		return 0L != totalCount;
	}
	
    /**
     * The parser must already be inside the object. Arrays go to parseArray, nested objects are
     * skipped and scalars go to parseValue, until END_OBJECT ends the loop.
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
     * Cursor and count text are converted with NumericUtils.valueOfLong; any other key is ignored.
     */
    private void parseValue(final JsonParser jp, final String key)
            throws IOException, JsonParseException {
        if (key.equals("previousCursor")) {
            setPreviousCursor(NumericUtils.valueOfLong(jp.getText()));
        } else if (key.equals("nextCursor")) {
            setNextCursor(NumericUtils.valueOfLong(jp.getText()));
        } else if (key.equals("totalCount")) {
        	setTotalCount(NumericUtils.valueOfLong(jp.getText()));
        }
    }

    /**
     * Only "items" is read, each element built by UserUIModel.valueOf on the same parser and
     * appended; any other array is skipped whole.
     */
    private void parseArray(final JsonParser jp, final String key)
            throws JsonParseException, IOException {
        if (key.equals("items")) {
            JacksonIterater.iterateArray(jp, new JacksonIterater.IteratorMethod() {
                @Override
                public void execute() throws JsonParseException, IOException {
                    getItems().add(UserUIModel.valueOf(jp));
                }
            });
        } else {
            jp.skipChildren();
        }
    }
    
    /**
     * A null object leaves the instance unchanged. Otherwise items is required: getJSONArray
     * throws JSONException when it is missing. Every element is appended to the existing list, so
     * repeated calls pile up entries.
     */
    public void populate(final JSONObject jsonObject) throws JSONException {
        if(jsonObject != null) {
            JSONArray array = jsonObject.getJSONArray("items"); 
            final int limit = array.length();
            for (int i = 0; i < limit; i++) {
                getItems().add(UserUIModel.valueOf(array.getJSONObject(i)));
            }
        }
    }
    
    /**
     * Each factory starts from an empty instance, so the appending populate yields only the parsed
     * entries.
     */
    public static SearchListModel valueOf(final JsonParser jp) throws JsonParseException, IOException {
    	SearchListModel item = new SearchListModel();
        item.populate(jp);
        return item;
    }

    public static SearchListModel valueOf(final JSONObject json) throws JSONException {
    	SearchListModel item = new SearchListModel();
    	item.populate(json);
        return item;
    }
}

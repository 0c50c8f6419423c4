/*
 * One page of suggested users: a list of SuggestUserModel entries plus a total count and previous
 * and next cursors. The Jackson path walks the top-level object, sending scalar fields to
 * parseValue and arrays to parseArray, which hands each element of "items" to
 * SuggestUserModel.valueOf on the same parser. The org.json path reads only the "items" array.
 * Parceling writes the three longs and then the item list, each item through SuggestUserModel's
 * own parcel code.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestUserListModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable {

    private static final long serialVersionUID = -8670758453628615531L;

    private long totalCount = 0l;

    private long previousCursor = 0l;

    private long nextCursor = 0l;

    /**
     * Starts as an empty list and is appended to by both populate methods; isEmpty and
     * writeToParcel call into it directly, so it must not be replaced with null through setItems.
     */
    private List<SuggestUserModel> items = new ArrayList<SuggestUserModel>();

    public static final Parcelable.Creator<SuggestUserListModel> CREATOR = new Parcelable.Creator<SuggestUserListModel>() {
        @Override
        public SuggestUserListModel createFromParcel(Parcel source) {
            return new SuggestUserListModel(source);
        }

        @Override
        public SuggestUserListModel[] newArray(int size) {
            return new SuggestUserListModel[size];
        }
    };

    public SuggestUserListModel() {
    }

    /**
     * Order must match writeToParcel: totalCount, previousCursor, nextCursor, then the typed list
     * rebuilt with SuggestUserModel.CREATOR into a fresh list.
     */
    public SuggestUserListModel(Parcel in) {
        totalCount = in.readLong();
        previousCursor = in.readLong();
        nextCursor = in.readLong();

        items = new ArrayList<SuggestUserModel>();
        in.readTypedList(items, SuggestUserModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(totalCount);
        out.writeLong(previousCursor);
        out.writeLong(nextCursor);
        out.writeTypedList(items);
    }

    @Override
    public boolean isEmpty() {
        // Empty only when all three longs are zero and there are no items; a page holding items
        // but with zero cursors is not empty.
        return !(0l != totalCount
                || 0l != previousCursor
                || 0l != nextCursor
                || items.size() != 0);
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

    /**
     * Returns the live list, so additions made by callers, or by the parsers below, change this
     * model directly.
     */
    public List<SuggestUserModel> getItems() {
        return items;
    }

    public void setItems(List<SuggestUserModel> items) {
        this.items = items;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * A totalCount of zero is treated as absent, which is also the value the field starts with.
     */
    public boolean hasTotalCount() {
        return 0l != totalCount;
    }

    @Override
    public void populate(JsonParser jsonParser) throws JsonParseException, IOException {
        // Same walk as the other models: the parser must start on this object's START_OBJECT;
        // nested objects are skipped, arrays go to parseArray and scalars to parseValue until
        // END_OBJECT.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();

            if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                jsonParser.skipChildren();
            } else if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                parseArray(jsonParser, fieldName);
            } else {
                parseValue(jsonParser, fieldName);
            }
        }
    }
    /**
     * Unknown scalar names are ignored; each known one is converted with NumericUtils.valueOfLong
     * from the value's text.
     */
    private void parseValue(JsonParser jsonParser, String fieldName) throws IOException, JsonParseException {
        if (fieldName.equals("previousCursor")) {
            setPreviousCursor(NumericUtils.valueOfLong(jsonParser.getText()));
        } else if (fieldName.equals("nextCursor")) {
            setNextCursor(NumericUtils.valueOfLong(jsonParser.getText()));
        } else if (fieldName.equals("totalCount")) {
            setTotalCount(NumericUtils.valueOfLong(jsonParser.getText()));
        }
    }
    private void parseArray(final JsonParser jsonParser, String fieldName) throws JsonParseException, IOException {
        if (fieldName.equals("items")) {
            // The callback reads from this method's parser, so each SuggestUserModel.valueOf call
            // consumes one element object from the same token stream that the outer loop continues
            // with afterwards.
            JacksonIterater.iterateArray(jsonParser, new JacksonIterater.IteratorMethod(){
                @Override
                public void execute() throws JsonParseException, IOException {
                    getItems().add(SuggestUserModel.valueOf(jsonParser));
                }
            });
        } else {
            // Other arrays are skipped whole so the outer loop stays aligned on this object's
            // fields.
            jsonParser.skipChildren();
        }
    }

    public void populate(JSONObject jsonObject) throws JSONException {
        if(jsonObject != null) {
            // getJSONArray throws JSONException if "items" is missing or not an array; cursors and
            // totalCount are not read on this path. Items are appended, so populating the same
            // model twice keeps the earlier entries.
            JSONArray array = jsonObject.getJSONArray("items");
            for(int i=0, end=array.length(); i<end; i++) {
                getItems().add(SuggestUserModel.valueOf(array.getJSONObject(i)));
            }
        }
    }

    public static SuggestUserListModel valueOf(JsonParser jsonParser) throws JsonParseException, IOException {
        SuggestUserListModel item = new SuggestUserListModel();
        item.populate(jsonParser);
        return item;
    }

    public static SuggestUserListModel valueOf(JSONObject jsonObject) throws JSONException {
        SuggestUserListModel item = new SuggestUserListModel();
        item.populate(jsonObject);
        return item;
    }
}

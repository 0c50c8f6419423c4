/*
 * Holds one page of like entries from the API, with a cursor each way for paging and a total
 * count. It can be filled from an org.json JSONObject or streamed from a Jackson JsonParser. The
 * static valueOf factories build an empty instance and then call the matching populate. Both
 * populate paths append to the current items list rather than replacing it. The Parcel constructor
 * and writeToParcel must keep the same field order: previous cursor, next cursor, items, total
 * count.
 */
package jp.quatenex.cafe.android.api.model.post;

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

public class LikeListModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable, INavigableResponse {

    private static final long serialVersionUID = -5704805003583164262L;

    private long previousCursor;

    private long nextCursor;

    private List<LikeItemModel> items;

    private int totalCount;

    /**
     * Cursors start at zero, so hasMore and hasPrevious report false until a populate call sets
     * them. The list is created here so that populate can append to it.
     */
    public LikeListModel() {
        previousCursor = 0;

        nextCursor = 0;

        items = new ArrayList<LikeItemModel>();

        totalCount = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. readTypedList fills the fresh
     * list, using LikeItemModel.CREATOR for each element.
     */
    public LikeListModel(Parcel in) {
        previousCursor = in.readLong();

        nextCursor = in.readLong();

        items = new ArrayList<LikeItemModel>();
        in.readTypedList(items, LikeItemModel.CREATOR);

        totalCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeLong(previousCursor);

        dest.writeLong(nextCursor);

        dest.writeTypedList(items);

        dest.writeInt(totalCount);
    }

    @Override
    public boolean isEmpty() {
        // The null check covers a caller having passed null to setItems.
        return (items == null || items.size() == 0);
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

    public List<LikeItemModel> getItems() {
        return items;
    }

    /**
     * Stores the caller's list itself, so later populate calls add their entries to that same
     * list.
     */
    public void setItems(List<LikeItemModel> items) {
        this.items = items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public boolean hasMore() {
        // A cursor of zero is the constructor default and marks that no further page exists; any
        // other value, including a negative one, counts as more.
        return 0L != nextCursor;
    }

    @Override
    public boolean hasPrevious() {
        return 0L != previousCursor;
    }

    public void populate(JSONObject json) throws JSONException {
        // getString throws JSONException when the key is absent. totalCount is not read on this
        // path and keeps its current value.
        setPreviousCursor(NumericUtils.valueOfLong(json.getString("previousCursor")));

        setNextCursor(NumericUtils.valueOfLong(json.getString("nextCursor")));

        JSONArray array = json.getJSONArray("items");
        int limit = array.length();
        for (int i = 0; i < limit; i++) {
            getItems().add(LikeItemModel.valueOf(array.getJSONObject(i)));
        }
    }

    @Override
    public void populate(JsonParser parser) throws JsonParseException, IOException {
        String key;
        // Expects the parser to sit on the object's opening brace. Each pass reads a field name,
        // then steps onto its value. Nested objects are skipped whole, arrays go to parseArray and
        // scalars go to parseValue. Every value is fully consumed, so the next pass lands on a
        // field name or the closing brace.
        for (; parser.nextToken() != JsonToken.END_OBJECT;) {
            key = parser.getCurrentName();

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

    private void parseArray(final JsonParser parser, String key) throws JsonParseException, IOException {
        // Only the items array is read. Each element is handed to LikeItemModel.valueOf and
        // appended. Any other array is skipped so the parser stays in step with populate's loop.
        if (key.equals("items")) {
            JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {
                @Override
                public void execute() throws JsonParseException, IOException {
                    getItems().add(LikeItemModel.valueOf(parser));
                }
            });
        } else {
            parser.skipChildren();
        }
    }

    /**
     * Scalar values need no skipping, because reading the token already consumes it. Unknown keys
     * are simply ignored.
     */
    private void parseValue(JsonParser parser, String key) throws IOException, JsonParseException {
        if (key.equals("previousCursor")) {
            setPreviousCursor(NumericUtils.valueOfLong(parser.getText()));
        } else if (key.equals("nextCursor")) {
            setNextCursor(NumericUtils.valueOfLong(parser.getText()));
        } else if (key.equals("totalCount")) {
            setTotalCount(NumericUtils.valueOfInt(parser.getText()));
        }
    }

    public static LikeListModel valueOf(JsonParser parser) throws JsonParseException, IOException {
        LikeListModel item = new LikeListModel();
        item.populate(parser);
        return item;
    }

    public static LikeListModel valueOf(JSONObject json) throws JSONException {
        LikeListModel item = new LikeListModel();
        item.populate(json);
        return item;
    }

    public static final Parcelable.Creator<LikeListModel> CREATOR = new Parcelable.Creator<LikeListModel>() {
        public LikeListModel createFromParcel(Parcel in) {
            return new LikeListModel(in);
        }

        public LikeListModel[] newArray(int size) {
            return new LikeListModel[size];
        }
    };
}

/*
 * Holds one page of replies with a previous and a next cursor, where zero means there is no page
 * in that direction. It fills itself from an org.json JSONObject or a Jackson JsonParser, handing
 * each element of items to ReplyItemModel.valueOf. It parcels the two cursors followed by the
 * typed item list.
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

public class ReplyListModel extends AbstractBaseModel implements JacksonPopulatable,
        Parcelable, INavigableResponse {

    private static final long serialVersionUID = 6757867385147070408L;

    public static final Creator<ReplyListModel> CREATOR = new Creator<ReplyListModel>() {
        @Override
        public ReplyListModel createFromParcel(Parcel source) {
            return new ReplyListModel(source);
        }

        @Override
        public ReplyListModel[] newArray(int size) {
            return new ReplyListModel[size];
        }
    };

    private long previousCursor = 0;
    private long nextCursor = 0;
    private List<ReplyItemModel> items = new ArrayList<ReplyItemModel>();

    public ReplyListModel() {

    }

    /**
     * Reads previousCursor, then nextCursor, then the typed list, matching writeToParcel. The item
     * list is created new before readTypedList fills it.
     */
    public ReplyListModel(Parcel in) {
        this.previousCursor = in.readLong();
        this.nextCursor = in.readLong();
        this.items = new ArrayList<ReplyItemModel>();
        in.readTypedList(this.items, ReplyItemModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.previousCursor);
        dest.writeLong(this.nextCursor);
        dest.writeTypedList(this.items);
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends on items alone, so a page with cursors but no replies is still empty.
        return (this.items.size() == 0);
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

    public List<ReplyItemModel> getItems() {
        return items;
    }

    public void setItems(List<ReplyItemModel> items) {
        this.items = items;
    }

    @Override
    public boolean hasMore() {
        // nextCursor가 0이 아니면 이 다음 페이지가 존재한다.
        return 0L!=nextCursor;
    }

    @Override
    public boolean hasPrevious() {
        // previousCursor가 0이 아니면 이 이 전 페이지가 존재한다.
        return 0L!=previousCursor;
    }

    /**
     * Unlike the Jackson path, json must be non-null and must contain previousCursor, nextCursor
     * and an items array; getString and getJSONArray throw JSONException when a key is missing.
     * Each reply is appended to the existing list, and a failing reply stops the rest.
     */
    public void populate(JSONObject json) throws JSONException {
        setPreviousCursor(NumericUtils.valueOfLong(json.getString("previousCursor")));
        setNextCursor(NumericUtils.valueOfLong(json.getString("nextCursor")));
        JSONArray array = json.getJSONArray("items");
        int limit = array.length();
        for (int i=0; i<limit; i++) {
            getItems().add(ReplyItemModel.valueOf(array.getJSONObject(i)));
        }
    }

    @Override
    public void populate(JsonParser parser) throws JsonParseException, IOException {
        // The parser must already be on START_OBJECT. Nested objects are skipped, arrays go to
        // parseArray and scalars go to parseValue until the matching END_OBJECT.
        while( parser.nextToken() != JsonToken.END_OBJECT ){
            String key = parser.getCurrentName();
            parser.nextToken();
            if(parser.getCurrentToken() == JsonToken.START_OBJECT){
                parser.skipChildren();
            }
            else if(parser.getCurrentToken() == JsonToken.START_ARRAY){
                parseArray(parser, key);
            }
            else{
                parseValue(parser, key);
            }
        }
    }

    private void parseArray(final JsonParser parser, String key)
            throws JsonParseException, IOException {
        // Only the items array is parsed, each element through ReplyItemModel.valueOf on the same
        // parser. Any other array is skipped whole.
        if(key.equals("items")){
            JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {
                @Override
                public void execute() throws JsonParseException, IOException {
                    getItems().add(ReplyItemModel.valueOf(parser));
                }
            });
        }
        else{
            parser.skipChildren();
        }
    }

    private void parseValue(JsonParser parser, String key) throws IOException,
            JsonParseException {
        // Other scalar keys are ignored. A missing cursor keeps its zero default, which reads as
        // no page in that direction.
        if(key.equals("previousCursor"))
            setPreviousCursor(NumericUtils.valueOfLong(parser.getText()) );
        else if(key.equals("nextCursor"))
            setNextCursor(NumericUtils.valueOfLong(parser.getText()) );
    }

    public static ReplyListModel valueOf(JsonParser parser) throws JsonParseException, IOException {
        ReplyListModel item = new ReplyListModel();
        item.populate(parser);
        return item;
    }

    /**
     * Lets JSONException from populate propagate, so no partly filled model is returned on a
     * failure.
     */
    public static ReplyListModel valueOf(JSONObject json) throws JSONException {
        ReplyListModel item = new ReplyListModel();
        item.populate(json);
        return item;
    }
}

/*
 * Holds one page of posts and the cursors used to page through them. It fills itself from a server
 * response, either from an org.json JSONObject or by streaming tokens from a Jackson JsonParser.
 * The static valueOf factories create an empty instance and pass it to the matching populate
 * method, which appends each parsed PostItemModel to the item list. Every cursor uses zero to mean
 * absent, and the has methods only test for non-zero. The object can cross process boundaries as a
 * Parcel, with the constructor reading fields in the order writeToParcel writes them.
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

public class PostListModel extends AbstractBaseModel implements JacksonPopulatable,
        Parcelable, INavigableResponse, AwareModified, Cloneable {

    private static final long serialVersionUID = -6778793737578937397L;

    public static final Creator<PostListModel> CREATOR = new Creator<PostListModel>() {
        @Override
        public PostListModel createFromParcel(Parcel source) {
            return new PostListModel(source);
        }

        @Override
        public PostListModel[] newArray(int size) {
            return new PostListModel[size];
        }
    };

    /**
     * Cursors are opaque longs from the response, and zero means there is no such page.
     * foldedCursor is never read from JSON here; only its setter or a Parcel sets it.
     */
    private long previousCursor = 0;
    private long foldedCursor = 0;
    private long nextCursor = 0;
    private long nextNewItemCursor = 0;
    private List<PostItemModel> items = new ArrayList<PostItemModel>();
	/**
	 * Exposed through AwareModified. It travels through parcels as one byte, but neither populate
	 * method sets it.
	 */
	private boolean modified = false;

    public PostListModel() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them: four cursors, the typed item list,
     * then the modified byte. Changing one side without the other shifts every later field.
     */
    public PostListModel(Parcel in) {
        this.previousCursor = in.readLong();
        this.foldedCursor = in.readLong();
        this.nextCursor = in.readLong();
        this.nextNewItemCursor = in.readLong();
        this.items = new ArrayList<PostItemModel>();
        in.readTypedList(this.items, PostItemModel.CREATOR);
        this.modified = PseudoBoolean.toBoolean(in.readByte());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.previousCursor);
        dest.writeLong(this.foldedCursor);
        dest.writeLong(this.nextCursor);
        dest.writeLong(nextNewItemCursor);
        dest.writeTypedList(this.items);
        dest.writeByte(PseudoBoolean.toByte(this.modified));
    }

    @Override
    public boolean isEmpty() {
        // The page counts as empty only when the previous, folded and next cursors are all zero
        // and there are no items. nextNewItemCursor is not checked, so a page with only that
        // cursor set is still empty.
        return (0L == this.previousCursor && 0L == this.foldedCursor && 0L == this.nextCursor && this.items.size() == 0);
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

    public void setNextNewItemCursor(long nextNewItemCursor) {
        this.nextNewItemCursor = nextNewItemCursor;
    }

    public long getNextNewItemCursor() {
        return nextNewItemCursor;
    }

    public List<PostItemModel> getItems() {
        return items;
    }

    public void setItems(List<PostItemModel> items) {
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

    public long getFoldedCursor() {
        return foldedCursor;
    }

    public void setFoldedCursor(long foldedCursor) {
        this.foldedCursor = foldedCursor;
    }

    public boolean hasFolded() {
        // foldedCursor가 0이 아니면 이전 접힌 게시물이 존재한다.
        return 0L!=foldedCursor;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copying the ArrayList lets the clone add or remove items without touching the original,
        // but the PostItemModel elements are shared. The cast requires items to be an ArrayList,
        // so any other List passed to setItems makes this throw ClassCastException.
        PostListModel myObj = (PostListModel)super.clone();
        myObj.items = (List<PostItemModel>)((ArrayList<PostItemModel>)items).clone();
        return myObj;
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
     * A null json leaves the object unchanged. Cursor keys are optional because optString is used,
     * but a missing or non-array items key makes getJSONArray throw JSONException. Parsed items
     * are appended to whatever list is already present.
     */
    public void populate(JSONObject json) throws JSONException {
        if (json != null) {
            setPreviousCursor(NumericUtils.valueOfLong(json.optString("previousCursor")));
            setNextCursor(NumericUtils.valueOfLong(json.optString("nextCursor")));
            setNextNewItemCursor(NumericUtils.valueOfLong(json.optString("nextNewItemCursor")));
            JSONArray items = json.getJSONArray("items");
            int limit = items.length();
            for (int i=0; i<limit; i++) {
                getItems().add(PostItemModel.valueOf(items.getJSONObject(i)));
            }
        }
    }

    @Override
    public void populate(JsonParser parser) throws JsonParseException, IOException {
        // The parser must already be on the object's START_OBJECT, so each nextToken here yields a
        // field name. The following nextToken moves to that field's value, and the loop ends at
        // the matching END_OBJECT.
        while( parser.nextToken() != JsonToken.END_OBJECT ){
            String key = parser.getCurrentName();
            parser.nextToken();
            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                // This model uses no nested objects, so skipChildren jumps past them to keep the
                // parser aligned with the next field.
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

    private void parseValue(JsonParser parser, String key) throws IOException,
            JsonParseException {
        // Keys other than the three cursor names are ignored. getText returns the token's text, so
        // a cursor sent as a JSON string or as a number reaches NumericUtils.valueOfLong the same
        // way.
        if(key.equals("previousCursor"))
            setPreviousCursor(NumericUtils.valueOfLong(parser.getText()) );
        else if(key.equals("nextCursor"))
            setNextCursor(NumericUtils.valueOfLong(parser.getText()) );
        else if(key.equals("nextNewItemCursor"))
            setNextNewItemCursor(NumericUtils.valueOfLong(parser.getText()) );
    }

    private void parseArray(final JsonParser parser, String key)
            throws JsonParseException, IOException {
        // Each element of items is parsed by PostItemModel.valueOf on the shared parser inside the
        // JacksonIterater callback. Any other array is skipped whole.
        if(key.equals("items")){
            JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {
                @Override
                public void execute() throws JsonParseException, IOException {
                    getItems().add( PostItemModel.valueOf(parser) );
                }
            });
        }
        else parser.skipChildren();
    }

    public static PostListModel valueOf(JsonParser parser) throws JsonParseException, IOException {
        PostListModel item = new PostListModel();
        item.populate(parser);
        return item;
    }

    public static PostListModel valueOf(JSONObject json) throws JSONException {
        PostListModel item = new PostListModel();
        item.populate(json);
        return item;
    }

    /**
     * Returns false for a null model, a null item list or a list with any null entry. It returns
     * true otherwise, including for an empty list.
     */
    public static boolean isValidObject(PostListModel postListModel) {

        boolean result = false;

        if (null == postListModel || null == postListModel.getItems()) {
            return result;
        }

        for (PostItemModel item : postListModel.getItems()) {
            if (null == item) {
                return result;
            }
        }

        return true;
    }
}

/*
 * Represents one page of comments, with cursors for the neighbouring pages and a separately held
 * latest comment. A cursor of 0 means there is no page in that direction, which is how hasMore and
 * hasPrevious answer. The page is built from an org.json JSONObject or streamed from a Jackson
 * parser, and travels as a Parcel. Unlike the item models, its parcel holds only this class's own
 * four fields.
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

public class CommentListModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable, INavigableResponse {

    private static final long serialVersionUID = -5077322233537828690L;

    /**
     * The defaults leave the list empty, so isEmpty() is true and both cursors report no further
     * pages. latestComment starts as an empty CommentItemModel rather than null.
     */
    public CommentListModel() {
        this.previousCursor = 0L;
        this.nextCursor = 0L;
        this.items = new ArrayList<CommentItemModel>();
        this.latestComment = new CommentItemModel();
    }

    /**
     * The cursors, items and latestComment go through the parcel.
     */
    public CommentListModel(Parcel in) {
        // Reads in the same order writeToParcel writes: previousCursor, nextCursor, items,
        // latestComment.
        this.previousCursor = in.readLong();
        this.nextCursor = in.readLong();
        this.items = new ArrayList<CommentItemModel>();
        in.readTypedList(this.items, CommentItemModel.CREATOR);
        // writeValue stores a Parcelable together with its class name, so the concrete
        // RespondModel type is rebuilt here. A null written there reads back as null.
        this.latestComment = (RespondModel) in.readValue(CommentListModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.previousCursor);
        dest.writeLong(this.nextCursor);
        dest.writeTypedList(this.items);
        dest.writeValue(this.latestComment);
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends only on the item list; cursors and latestComment are ignored.
        return 0 == this.items.size();
    }

    /**
     * 이전 댓글 커서
     */
    private long previousCursor;

    /**
     * 이후 댓글 커서
     */
    private long nextCursor;

    /**
     * 댓글 목록
     */
    private List<CommentItemModel> items;

    /**
     * 가장 최근 댓글정보
     */
    private volatile RespondModel latestComment;

    public long getPreviousCursor() {
        return this.previousCursor;
    }

    public void setPreviousCursor(long previousCursor) {
        this.previousCursor = previousCursor;
    }

    public long getNextCursor() {
        return this.nextCursor;
    }

    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public List<CommentItemModel> getItems() {
        return this.items;
    }

    public void setItems(List<CommentItemModel> items) {
        this.items = items;
    }

    @Override
    public boolean hasMore() {
        // For example, nextCursor 120 gives true, while 0 means the last page has been reached.
        return 0L != this.nextCursor;
    }

    @Override
    public boolean hasPrevious() {
        return 0L != this.previousCursor;
    }

    public RespondModel getLatestComment() {
        return latestComment;
    }

    public void setLatestComment(RespondModel latestComment) {
        this.latestComment = latestComment;
    }

    /**
     * Uses the throwing getters, so a missing previousCursor, nextCursor or items key raises
     * JSONException. latestComment is not read on this path and keeps its default.
     */
    public void populate(JSONObject json) throws JSONException {
        this.setPreviousCursor(NumericUtils.valueOfLong(json.getString("previousCursor")));
        this.setNextCursor(NumericUtils.valueOfLong(json.getString("nextCursor")));
        JSONArray jsonArray = json.getJSONArray("items");
        for (int index = 0, limit = jsonArray.length(); index < limit; index++) {
            CommentItemModel commentItemModel = CommentItemModel.valueOf(jsonArray.getJSONObject(index));
            this.getItems().add(commentItemModel);
        }
    }

    @Override
    public void populate(JsonParser parser) throws JsonParseException, IOException {
        String tokenName;
        // Same field-by-field loop as in the item models: the parser must start on this object's
        // START_OBJECT and ends on its END_OBJECT.
        while (false == JsonToken.END_OBJECT.equals(parser.nextToken())) {
            tokenName = parser.getCurrentName();
            parser.nextToken();
            if (JsonToken.START_OBJECT.equals(parser.getCurrentToken())) {
                parseObject(parser, tokenName);
            } else if (JsonToken.START_ARRAY.equals(parser.getCurrentToken())) {
                parseArray(parser, tokenName);
            } else {
                parseValue(parser, tokenName);
            }
        }
    }

    private void parseObject(JsonParser parser, String tokenName) throws JsonParseException, IOException {
        // The latest comment is taken only from the key written here. Any other nested object is
        // skipped whole so the loop stays aligned.
        if (tokenName.equals("lastestComment")) {
            this.setLatestComment(CommentItemModel.valueOf(parser));
        } else {
            parser.skipChildren();
        }
    }

    private void parseArray(JsonParser parser, String tokenName) throws JsonParseException, IOException {
        if (tokenName.equals("items")) {
            // Each callback appends one parsed CommentItemModel, so the page keeps the server's
            // order. Repeated populate calls on one instance accumulate items.
            JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {
                @Override
                public void execute() throws JsonParseException, IOException {
                    CommentListModel.this.getItems().add(CommentItemModel.valueOf(parser));
                }
            });
        } else {
            parser.skipChildren();
        }
    }

    private void parseValue(JsonParser parser, String tokenName) throws IOException, JsonParseException {
        // Cursors are read as text and converted by NumericUtils; other scalar fields are ignored.
        if (tokenName.equals("previousCursor")) {
            this.setPreviousCursor(NumericUtils.valueOfLong(parser.getText()));
        } else if (tokenName.equals("nextCursor")) {
            this.setNextCursor(NumericUtils.valueOfLong(parser.getText()));
        }
    }

    public static CommentListModel valueOf(JsonParser parser) throws JsonParseException, IOException {
        // Starting from a fresh instance means the items hold only what this JSON supplies.
        CommentListModel commentListModel = new CommentListModel();
        commentListModel.populate(parser);
        return commentListModel;
    }

    public static CommentListModel valueOf(JSONObject json) throws JSONException {
        CommentListModel commentListModel = new CommentListModel();
        commentListModel.populate(json);
        return commentListModel;
    }

    public static final Parcelable.Creator<CommentListModel> CREATOR = new Parcelable.Creator<CommentListModel>() {

        @Override
        public CommentListModel createFromParcel(Parcel source) {
            return new CommentListModel(source);
        }

        @Override
        public CommentListModel[] newArray(int size) {
            return new CommentListModel[size];
        }
    };

}

/*
 * Represents one comment with its author, text, replies, reply count, summon search result and
 * linkable users. It is filled either from an org.json JSONObject or by streaming a Jackson
 * parser, and it crosses process or component boundaries as a Parcel. In the streaming path,
 * populate(JsonParser) reads each field name, looks at the value's token type, and hands the value
 * to parseObject, parseArray or parseValue. Both populate paths append to the lists and replace
 * the other fields, so they depend on the no-arg constructor having created non-null lists. Status
 * and created/modified times come from AbstractStatusHolderModel and are parceled before this
 * class's fields.
 */
package jp.quatenex.cafe.android.api.model.post;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.quatenex.cafe.android.api.helper.JacksonIterater;
import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractStatusHolderModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentItemModel extends AbstractStatusHolderModel implements JacksonPopulatable, Parcelable, RespondModel {
    private static final long serialVersionUID = 6457138609822871533L;

    /**
     * Every field gets a non-null default so both populate methods can add to getReplies() and
     * getLinkableUsers() at once. The id of 0 makes isEmpty() true until one is read.
     */
    public CommentItemModel() {
        this.id = 0L;
        this.text = "";
        this.replyCount = 0;
        this.replies = new LinkedList<ReplyItemModel>();
        this.owner = new UserModel();
        this.summonResult = new SummonResultModel();
        this.linkableUsers = new ArrayList<UserModel>();
    }

    public CommentItemModel(Parcel in) {
        // The read order must match writeToParcel exactly: base fields, id, text, replyCount,
        // replies, owner, summonResult, linkableUsers.
        super(in);

        this.id = in.readLong();
        this.text = in.readString();
        this.replyCount = in.readInt();

        // readTypedList fills a list it is given, so a fresh list is created first. Elements are
        // rebuilt with ReplyItemModel.CREATOR.
        this.replies = new LinkedList<ReplyItemModel>();
        in.readTypedList(this.replies, ReplyItemModel.CREATOR);
        // writeValue and readValue carry a null owner back as null, and Class.cast lets null pass.
        // A value of another type would throw ClassCastException here.
        this.owner = UserModel.class.cast(in.readValue(UserModel.class.getClassLoader()));
        this.summonResult = SummonResultModel.class.cast(in.readValue(SummonResultModel.class.getClassLoader()));

        this.linkableUsers = new ArrayList<UserModel>();
        in.readTypedList(this.linkableUsers, UserModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(this.id);
        dest.writeString(this.text);
        dest.writeInt(this.replyCount);
        dest.writeTypedList(this.replies);
        dest.writeValue(this.owner);
        dest.writeValue(this.summonResult);

        dest.writeTypedList(this.linkableUsers);
    }

    @Override
    public boolean isEmpty() {
        // Only the id decides emptiness, so a comment with text but id 0 still counts as empty.
        return 0L == this.id;
    }

    /**
     * 댓글ID
     */
    private long id;

    /**
     * 대댓글
     */
    private List<ReplyItemModel> replies;

    /**
     * 대댓글 총 개수
     */
    private int replyCount;

    /**
     * 작성자 정보
     */
    private UserModel owner;

    /**
     * 내용
     */
    private String text;

    /**
     * 소환검색결과
     */
    private SummonResultModel summonResult;

    /**
     * 링크가능크유저들
     */
    private List<UserModel> linkableUsers;

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getId() {
        return this.id;
    }

    public void setOwner(UserModel owner) {
        this.owner = owner;
    }

    @Override
    public UserModel getOwner() {
        return this.owner;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return this.text;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getReplyCount() {
        return this.replyCount;
    }

    public void setReplies(List<ReplyItemModel> replies) {
        this.replies = replies;
    }

    public List<ReplyItemModel> getReplies() {
        return this.replies;
    }

    @Override
    public boolean isComment() {
        return true;
    }

    public void setSummonResult(SummonResultModel summonResult) {
        this.summonResult = summonResult;
    }

    public SummonResultModel getSummonResult() {
        return this.summonResult;
    }

    public void setLinkableUsers(List<UserModel> linkableUsers) {
        this.linkableUsers = linkableUsers;
    }

    @Override
    public List<UserModel> getLinkableUsers() {
        return this.linkableUsers;
    }

    /**
     * This flag is neither parceled nor parsed, so it is false on every freshly built or
     * unparceled instance.
     */
    private boolean newlyAdded;

    @Override
    public boolean isNewlyAdded() {
        return newlyAdded;
    }

    @Override
    public void setNewlyAdded(boolean flag) {
        this.newlyAdded = flag;
    }

    /**
     * The opt* getters give defaults instead of throwing when a key is missing; for example, a
     * missing replyCount becomes 0. Replies and linkable users are appended to the existing lists,
     * so calling this twice on one instance lists them twice.
     */
    public void populate(JSONObject json) throws JSONException {
        this.setId(NumericUtils.valueOfLong(json.optString("id")));
        this.setText(json.optString("text"));
        this.setReplyCount(json.optInt("replyCount"));
        if (json.has("replies")) {
            JSONArray jsonArray = json.optJSONArray("replies");
            // Elements are added in array order, so the replies list keeps the server's ordering.
            for (int index = 0, limit = jsonArray.length(); index < limit; index++) {
                ReplyItemModel replyItemModel = ReplyItemModel.valueOf(jsonArray.optJSONObject(index));
                this.getReplies().add(replyItemModel);
            }
        }
        if (json.has("linkableUsers")) {
            JSONArray jsonArray = json.optJSONArray("linkableUsers");
            for (int index = 0, limit = jsonArray.length(); index < limit; index++) {
                this.getLinkableUsers().add(UserModel.valueOf(jsonArray.optJSONObject(index)));
            }
        }
        if (json.has("summonResult")) {
            this.setSummonResult(SummonResultModel.valueOf(json.optJSONObject("summonResult")));
        }
        // Unlike the keys guarded by has(), owner is replaced on every call, even when the key is
        // absent.
        this.setOwner(UserModel.valueOf(json.optJSONObject("owner")));
        this.setStatus(CafeObjectStatus.valueOf(json.optString("status")));
        this.setCreated(NumericUtils.valueOfLong(json.optString("created")));
        this.setModified(NumericUtils.valueOfLong(json.optString("modified")));
    }

    @Override
    public void populate(JsonParser parser) throws JsonParseException, IOException {
        String tokenName;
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
        // A nested object that is not owner or summonResult is passed over with skipChildren. This
        // leaves the parser on its END_OBJECT, keeping the outer loop in step.
        if (tokenName.equals("owner")) {
            this.setOwner(UserModel.valueOf(parser));
        } else if (tokenName.equals("summonResult")) {
            this.setSummonResult(SummonResultModel.valueOf(parser));
        } else {
            parser.skipChildren();
        }
    }

    private void parseArray(JsonParser parser, String tokenName) throws JsonParseException, IOException {
        if (tokenName.equals("replies")) {
            // The callback appends one ReplyItemModel per invocation, adding to whatever the list
            // already holds.
            JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {
                @Override
                public void execute() throws JsonParseException, IOException {
                    CommentItemModel.this.getReplies().add(ReplyItemModel.valueOf(parser));
                }
            });
        } else if (tokenName.equals("linkableUsers")) {
            JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {
                @Override
                public void execute() throws JsonParseException, IOException {
                    CommentItemModel.this.getLinkableUsers().add(UserModel.valueOf(parser));
                }
            });
        } else {
            // Arrays under unknown names are skipped as a whole so their elements are not read as
            // fields of this comment.
            parser.skipChildren();
        }
    }

    /**
     * Numbers are read through getText, so both JSON numbers and numeric strings such as "123"
     * reach NumericUtils. A JSON null under owner arrives here as a scalar and is ignored, so the
     * default UserModel stays. Unknown scalar names need no skipping because the value is already
     * a single token.
     */
    private void parseValue(JsonParser parser, String tokenName) throws IOException, JsonParseException {
        if (tokenName.equals("id")) {
            this.setId(NumericUtils.valueOfLong(parser.getText()));
        } else if (tokenName.equals("text")) {
            this.setText(parser.getText());
        } else if (tokenName.equals("replyCount")) {
            this.setReplyCount(NumericUtils.valueOfInt(parser.getText()));
        } else if (tokenName.equals("status")) {
            this.setStatus(CafeObjectStatus.valueOf(parser.getText()));
        } else if (tokenName.equals("created")) {
            this.setCreated(NumericUtils.valueOfLong(parser.getText()));
        } else if (tokenName.equals("modified")) {
            this.setModified(NumericUtils.valueOfLong(parser.getText()));
        }
    }

    public static CommentItemModel valueOf(JsonParser parser) throws JsonParseException, IOException {
        // A fresh instance guarantees empty lists before parsing, so the result holds only
        // elements from this JSON.
        CommentItemModel commentItemModel = new CommentItemModel();
        commentItemModel.populate(parser);
        return commentItemModel;
    }

    public static CommentItemModel valueOf(JSONObject json) throws JSONException {
        CommentItemModel commentItemModel = new CommentItemModel();
        commentItemModel.populate(json);
        return commentItemModel;
    }

    /**
     * This is the creator that readTypedList uses when CommentItemModel lists are unparceled, as
     * CommentListModel does.
     */
    public static final Parcelable.Creator<CommentItemModel> CREATOR = new Parcelable.Creator<CommentItemModel>() {

        @Override
        public CommentItemModel createFromParcel(Parcel source) {
            return new CommentItemModel(source);
        }

        @Override
        public CommentItemModel[] newArray(int size) {
            return new CommentItemModel[size];
        }
    };

}

/*
 * Holds one cafe's activity summary for a user: counts, last-modified timestamps, membership state
 * and the nested CafeItemModel. It converts that data between three forms. It fills itself from an
 * org.json JSONObject through populate(JSONObject), or streams it from a Jackson parser through
 * populate(JsonParser), which sends nested objects to parseObject and scalars to parseValue; the
 * static valueOf methods run either path on a fresh instance. For Android IPC, writeToParcel
 * writes the fields in a fixed order after the parent's, and the Parcel constructor reads them
 * back in the same order. clone also copies the nested cafe.
 */
package jp.quatenex.cafe.android.api.model.cafe;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractStatusHolderModel;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.enums.PseudoBoolean;
import jp.quatenex.cafe.android.enums.UserActivityType;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アクティビティの対象となったカフェの情報
 */
public class ActivityCafeModel extends AbstractStatusHolderModel implements JacksonPopulatable, Parcelable, Cloneable {


    private static final long serialVersionUID = 8651983969652657168L;

    /** コメントの合計回数 */
    private int commentCount;
    /** イイネの合計回数 */
    private int likeCount;
    /** 投稿の合計回数 */
    private int postCount;
    /** アクティビティの更新タイムスタンプ */
    private long activityModifiedTimestamp;
    /** 最後の投稿日時 */
    private long lastPostModified;
    /** 最後のコメント日時 */
    private long lastCommentModified;
    /** 最後の「いいね」日時 */
    private long lastLikeModified;
    /** ユーザハッシュ鍵 */
    private String userHash;
    /** 該当カフェの情報 */
    private CafeItemModel item;
    /** あなたの最後のアクティビティ */
    private UserActivityType lastUserActivityType;
    /** カフェへの参加の可否 */
    private boolean joined;
    /** カフェへの管理者権限の所有の可否 */
    private boolean manager;
    /** カフェへの会員等級 */
    private int membershipLevel;
    /** カフェの権限概要 */
    private String membershipType;

    /**
     * Creates a new instance of ActivityCafeModel.
     */
    public ActivityCafeModel() {
        // The constructor never leaves item or lastUserActivityType null, because isEmpty, clone
        // and writeToParcel call methods on them.
        commentCount = 0;
        likeCount = 0;
        postCount = 0;
        activityModifiedTimestamp = 0;
        lastPostModified = 0;
        lastCommentModified = 0;
        lastLikeModified = 0;
        userHash = "";
        item = new CafeItemModel();
        lastUserActivityType = UserActivityType.UNDEFINED;
        joined = false;
        manager = false;
        membershipLevel = 0;
        membershipType = "";
    }

    /**
     * Creates a new instance of ActivityCafeModel for Parcelable.
     */
    public ActivityCafeModel(Parcel in) {
        // The parent's fields come first because writeToParcel calls super.writeToParcel before
        // its own writes. Each read below must match the type and position of the matching write.
        super(in);
        commentCount = in.readInt();
        likeCount = in.readInt();
        postCount = in.readInt();
        activityModifiedTimestamp = in.readLong();
        lastPostModified = in.readLong();
        lastCommentModified = in.readLong();
        lastLikeModified = in.readLong();
        userHash = in.readString();
        // readValue needs CafeItemModel's class loader to find its Parcelable creator. Class.cast
        // throws if the parcel holds a different type at this position.
        item = CafeItemModel.class.cast(in.readValue(CafeItemModel.class.getClassLoader()));
        // The activity type travels as its string value and is restored with fromValue, the
        // reverse of the getValue call in writeToParcel.
        lastUserActivityType = UserActivityType.fromValue(in.readString());
        // Each flag is stored as one byte through PseudoBoolean and decoded here with the inverse
        // of the toByte calls in writeToParcel.
        joined = PseudoBoolean.toBoolean(in.readByte());
        manager = PseudoBoolean.toBoolean(in.readByte());
        membershipLevel = in.readInt();
        membershipType = in.readString();
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is a contract with the Parcel constructor. Adding or moving a field here
        // needs the same change there, or every later field is read from the wrong position.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.postCount);
        dest.writeLong(this.activityModifiedTimestamp);
        dest.writeLong(this.lastPostModified);
        dest.writeLong(this.lastCommentModified);
        dest.writeLong(this.lastLikeModified);
        dest.writeString(this.userHash);
        dest.writeValue(this.item);
        // getValue is called without a check, so lastUserActivityType must not be null when the
        // object is parcelled.
        dest.writeString(this.lastUserActivityType.getValue());
        dest.writeByte(PseudoBoolean.toByte(this.joined));
        dest.writeByte(PseudoBoolean.toByte(this.manager));
        dest.writeInt(this.membershipLevel);
        dest.writeString(this.membershipType);
    }

    /* (non-Javadoc)
     * @see jp.quatenex.cafe.android.api.model.AbstractBaseModel#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        // The model is empty only when both the user hash and the nested cafe are empty. A model
        // with a hash but a blank cafe, or the reverse, is not empty.
        return NaverCafeStringUtils.isEmpty(userHash) && item.isEmpty();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone gives a field-by-field copy that shares primitives, Strings and the enum.
        // item is cloned separately so the copy holds its own CafeItemModel instead of sharing the
        // original's.
        ActivityCafeModel myObj = (ActivityCafeModel) super.clone();
        myObj.item = (CafeItemModel) this.item.clone();
        return myObj;
    }

    public CafeItemModel getCafe() {
        return item;
    }

    public void setCafe(CafeItemModel item) {
        this.item = item;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setActivityModifiedTimestamp(long activityModifiedTimestamp) {
        this.activityModifiedTimestamp = activityModifiedTimestamp;
    }

    public long getActivityModifiedTimestamp() {
        return activityModifiedTimestamp;
    }

    public void setLastCommentModified(long lastCommentModified) {
        this.lastCommentModified = lastCommentModified;
    }

    public long getLastCommentModified() {
        return lastCommentModified;
    }

    public void setLastPostModified(long lastPostModified) {
        this.lastPostModified = lastPostModified;
    }

    public long getLastPostModified() {
        return lastPostModified;
    }

    /**
     * 最後の「いいね」日時を設定する
     */
    public void setLastLikeModified(long lastLikeModified) {
        this.lastLikeModified = lastLikeModified;
    }

    /**
     * 最後の「いいね」日時を取得する
     */
    public long getLastLikeModified() {
        return lastLikeModified;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public String getUserHash() {
        return userHash;
    }

    public UserActivityType getLastUserActivityType() {
        return lastUserActivityType;
    }

    public void setLastUserActivityType(UserActivityType lastUserActivityType) {
        this.lastUserActivityType = lastUserActivityType;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public boolean isManager() {
        return manager;
    }

	public void setMembershipLevel(int membershipLevel) {
		this.membershipLevel = membershipLevel;
	}

	public int getMemebershipLevel() {
		return membershipLevel;
	}

	public void setMembershipType(String membershipType) {
		this.membershipType = membershipType;
	}

	public String getMembershipType() {
		return membershipType;
	}

    /**
     * Missing keys fall back to org.json defaults: an empty string from optString, false from
     * optBoolean and 0 from optInt, and numeric strings pass through NumericUtils. Only "cafe" is
     * read with getJSONObject, so a JSONObject without a cafe object throws JSONException after
     * the fields above it are already set. A null json leaves the instance unchanged.
     */
    public void populate(JSONObject json) throws JSONException {
        if (json != null) {
            this.setCreated(NumericUtils.valueOfLong(json.optString("created")));
            this.setModified(NumericUtils.valueOfLong(json.optString("modified")));
            this.setStatus(CafeObjectStatus.valueOf(json.optString("status")));
            this.setActivityModifiedTimestamp(NumericUtils.valueOfLong(json.optString("activityModifiedTimestamp")));
            this.setLastCommentModified(NumericUtils.valueOfLong(json.optString("lastCommentModified")));
            this.setLastPostModified(NumericUtils.valueOfLong(json.optString("lastPostModified")));
            this.setLastLikeModified(NumericUtils.valueOfLong(json.optString("lastLikeModified")));
            this.setCommentCount(NumericUtils.valueOfInt(json.optString("commentCount")));
            this.setLikeCount(NumericUtils.valueOfInt(json.optString("likeCount")));
            this.setPostCount(NumericUtils.valueOfInt(json.optString("postCount")));
            this.setUserHash(json.optString("userHash"));
            this.setCafe(CafeItemModel.valueOf(json.getJSONObject("cafe")));
            this.setLastUserActivityType(UserActivityType.fromValue(json.optString("lastUserActivityType")));
            this.setJoined(json.optBoolean("joined"));
            this.setManager(json.optBoolean("manager"));
            this.setMembershipLevel(json.optInt("membershipLevel"));
            this.setMembershipType(json.optString("membershipType"));
        }
    }

    @Override
    public void populate(JsonParser parser) throws JsonParseException, IOException {
        // The parser must sit on this model's START_OBJECT, so the first nextToken yields a field
        // name. Each branch must leave the parser on the last token of its value, so the
        // END_OBJECT test only sees this object's end. Example: for {"cafe":{…},"likeCount":"3"},
        // the first pass reads key "cafe", steps onto START_OBJECT and calls parseObject; the
        // second reads "likeCount", steps onto "3" and calls parseValue.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String key = parser.getCurrentName();
            parser.nextToken();

            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                parseObject(parser, key);
            }
            else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                // Arrays hold nothing this model keeps. skipChildren moves to the matching
                // END_ARRAY so the next nextToken lands on the following field name.
                parser.skipChildren();
            }
            else {
                parseValue(parser, key);
            }
        }
    }

    private void parseObject(JsonParser parser, String key) throws JsonParseException, IOException {
        // Only the cafe object is parsed. Any other nested object is skipped whole so the outer
        // loop resumes at the next field.
        if (key.equals("cafe")) {
            this.setCafe(CafeItemModel.valueOf(parser));
        } else {
            parser.skipChildren();
        }
    }

    /**
     * Keys that match no branch are ignored. Counts and timestamps are read as text and converted
     * by NumericUtils, so quoted and unquoted numbers take the same path. joined and manager use
     * getBooleanValue instead, which needs a real JSON true or false token.
     */
    private void parseValue(JsonParser parser, String key) throws IOException, JsonParseException {
        if (key.equals("created")) {
            this.setCreated(NumericUtils.valueOfLong(parser.getText()));
        } else if (key.equals("modified")) {
            this.setModified(NumericUtils.valueOfLong(parser.getText()));
        } else if (key.equals("status")) {
            this.setStatus(CafeObjectStatus.valueOf(parser.getText()));
        } else if (key.equals("activityModifiedTimestamp")) {
            this.setActivityModifiedTimestamp(NumericUtils.valueOfLong(parser.getText()));
        } else if (key.equals("lastCommentModified")) {
            this.setLastCommentModified(NumericUtils.valueOfLong(parser.getText()));
        } else if (key.equals("lastPostModified")) {
            this.setLastPostModified(NumericUtils.valueOfLong(parser.getText()));
        } else if (key.equals("lastLikeModified")) {
            this.setLastLikeModified(NumericUtils.valueOfLong(parser.getText()));
        } else if (key.equals("commentCount")) {
            this.setCommentCount(NumericUtils.valueOfInt(parser.getText()));
        } else if (key.equals("likeCount")) {
            this.setLikeCount(NumericUtils.valueOfInt(parser.getText()));
        } else if (key.equals("postCount")) {
            this.setPostCount(NumericUtils.valueOfInt(parser.getText()));
        } else if (key.equals("userHash")) {
            this.setUserHash(parser.getText());
        } else if (key.equals("lastUserActivityType")) {
            this.setLastUserActivityType(UserActivityType.fromValue(parser.getText()));
        } else if (key.equals("joined")) {
            this.setJoined(parser.getBooleanValue());
        } else if (key.equals("manager")) {
            this.setManager(parser.getBooleanValue());
		} else if (key.equals("membershipLevel")) {
			this.setMembershipLevel(NumericUtils.valueOfInt(parser.getText()));
		} else if (key.equals("membershipType")) {
			this.setMembershipType(parser.getText());
		}
    }

    public static ActivityCafeModel valueOf(JsonParser parser) throws JsonParseException, IOException {
        // The instance starts from the constructor defaults, so any key absent from the stream
        // keeps its default value.
        ActivityCafeModel item = new ActivityCafeModel();
        item.populate(parser);
        return item;
    }

    public static ActivityCafeModel valueOf(JSONObject json) throws JSONException {
        ActivityCafeModel item = new ActivityCafeModel();
        item.populate(json);
        return item;
    }

    /**
     * Android reads this static field to rebuild instances from a Parcel. createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ActivityCafeModel> CREATOR = new Parcelable.Creator<ActivityCafeModel>() {
        @Override
        public ActivityCafeModel createFromParcel(Parcel source) {
            return new ActivityCafeModel(source);
        }

        @Override
        public ActivityCafeModel[] newArray(int size) {
            return new ActivityCafeModel[size];
        }
    };
}

/*
 * Represents one like entry: an id, the type of the liked post and the liking user, plus status
 * and created/modified times from AbstractStatusHolderModel. It is filled from an org.json
 * JSONObject or by streaming a Jackson parser field by field, and travels as a Parcel with the
 * base fields written first.
 */
package jp.quatenex.cafe.android.api.model.post;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractStatusHolderModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.enums.PostType;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeItemModel extends AbstractStatusHolderModel implements JacksonPopulatable, Parcelable {
    private static final long serialVersionUID = 6148383220178881726L;

    /**
     * The type defaults to PostType.UNDEFINED rather than null, because writeToParcel calls
     * type.getValue() unconditionally.
     */
    public LikeItemModel() {
        this.id = 0L;
        this.type = PostType.UNDEFINED;
        this.owner = new UserModel();
    }

    public LikeItemModel(Parcel in) {
        super(in);

        this.id = in.readLong();
        // The type travels as its string value and is mapped back through PostType.fromValue, so
        // it does not depend on the enum's constant order.
        this.type = PostType.fromValue(in.readString());
        // readValue gives back null when a null owner was written, and Class.cast lets that null
        // through.
        this.owner = UserModel.class.cast(in.readValue(UserModel.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(this.id);
        dest.writeString(this.type.getValue());
        dest.writeValue(this.owner);
    }

    @Override
    public boolean isEmpty() {
        // Counts as empty only when the base model reports empty and the id is 0. A like with a
        // status but no id is therefore not empty.
        return super.isEmpty() && 0L == this.id;
    }

    /**
     * ID
     */
    private long id;

    /**
     * 게시글의 타입
     */
    private PostType type;

    /**
     * 작성자 정보
     */
    private UserModel owner;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setType(PostType type) {
        this.type = type;
    }

    public PostType getType() {
        return type;
    }

    public void setOwner(UserModel owner) {
        this.owner = owner;
    }

    public UserModel getOwner() {
        return owner;
    }

    /**
     * The opt* getters avoid exceptions for missing keys. Every field, including owner, is
     * overwritten on each call.
     */
    public void populate(JSONObject json) throws JSONException {
        this.setId(NumericUtils.valueOfLong(json.optString("id")));
        this.setType(PostType.fromValue(json.optString("type")));
        this.setOwner(UserModel.valueOf(json.optJSONObject("owner")));
        this.setStatus(CafeObjectStatus.valueOf(json.optString("status")));
        this.setCreated(NumericUtils.valueOfLong(json.optString("created")));
        this.setModified(NumericUtils.valueOfLong(json.optString("modified")));
    }

    @Override
    public void populate(JsonParser parser) throws JsonParseException, IOException {
        String tokenName;
        // Expects to start on this object's START_OBJECT and ends on its END_OBJECT. Arrays are
        // skipped whole because a like has no list fields.
        while (false == JsonToken.END_OBJECT.equals(parser.nextToken())) {
            tokenName = parser.getCurrentName();
            parser.nextToken();
            if (JsonToken.START_OBJECT.equals(parser.getCurrentToken())) {
                parseObject(parser, tokenName);
            } else if (JsonToken.START_ARRAY.equals(parser.getCurrentToken())) {
                parser.skipChildren();
            } else {
                parseValue(parser, tokenName);
            }
        }
    }

    private void parseObject(JsonParser parser, String tokenName) throws JsonParseException, IOException {
        // Only owner is read from nested objects. Others are skipped so the parser lands on their
        // END_OBJECT.
        if (tokenName.equals("owner")) {
            this.setOwner(UserModel.valueOf(parser));
        } else {
            parser.skipChildren();
        }
    }

    /**
     * Values are read through getText, so numeric fields accept both JSON numbers and numeric
     * strings. Unknown names, and nulls under owner, are ignored.
     */
    private void parseValue(JsonParser parser, String tokenName) throws IOException, JsonParseException {
        if (tokenName.equals("id")) {
            this.setId(NumericUtils.valueOfLong(parser.getText()));
        } else if (tokenName.equals("type")) {
            this.setType(PostType.fromValue(parser.getText()));
        } else if (tokenName.equals("status")) {
            this.setStatus(CafeObjectStatus.valueOf(parser.getText()));
        } else if (tokenName.equals("created")) {
            this.setCreated(NumericUtils.valueOfLong(parser.getText()));
        } else if (tokenName.equals("modified")) {
            this.setModified(NumericUtils.valueOfLong(parser.getText()));
        }
    }

    public static LikeItemModel valueOf(JsonParser parser) throws JsonParseException, IOException {
        // A new instance supplies the defaults that any field absent from the JSON keeps.
        LikeItemModel likeItemModel = new LikeItemModel();
        likeItemModel.populate(parser);
        return likeItemModel;
    }

    public static LikeItemModel valueOf(JSONObject json) throws JSONException {
        LikeItemModel likeItemModel = new LikeItemModel();
        likeItemModel.populate(json);
        return likeItemModel;
    }

    public static final Parcelable.Creator<LikeItemModel> CREATOR = new Parcelable.Creator<LikeItemModel>() {

        @Override
        public LikeItemModel createFromParcel(Parcel source) {
            return new LikeItemModel(source);
        }

        @Override
        public LikeItemModel[] newArray(int size) {
            return new LikeItemModel[size];
        }
    };

}

/*
 * A user's profile record: name, description, hash, image locations, timestamps, memberships, a
 * joined flag and highlight strings. It is filled from an org.json object or a streaming Jackson
 * parser through the valueOf factories, copied from another UserModel, including a MyInfoModel, by
 * the copy constructor, and carried across Android components via the parcel methods. The image
 * helpers choose storage by whether oid is empty and always return profileImage as the base URL.
 * Nested objects in the streamed JSON, such as userStatistics and configuration, are skipped
 * rather than read.
 */
package jp.quatenex.cafe.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.api.model.StorageTypeDetectable;
import jp.quatenex.cafe.android.enums.PseudoBoolean;
import jp.quatenex.cafe.android.util.NumericUtils;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.StorageType;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable, StorageTypeDetectable {

    private static final long serialVersionUID = -1149259453674560715L;

    private String name = "";
    private String description = "";
    private String userHash = "";
    private String profileImage = "";
    private long created = 0;
    private long modified = 0;
    private String oid = "";
    private String thumbnailUrl = "";
    private String memberships = "";
    private boolean joined = false;
    private String highlightName = "";
    private String highlightTags = "";

    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    public UserModel() {
    }

    /**
     * A null source leaves all defaults. Every field is copied except joined, which is always
     * reset to false, so a copy never carries the source's joined state.
     */
    public UserModel(UserModel orgModel) {
        this();
        if (orgModel != null) {
            name = orgModel.name;
            description = orgModel.description;
            userHash = orgModel.userHash;
            profileImage = orgModel.profileImage;
            created = orgModel.created;
            modified = orgModel.modified;
            oid = orgModel.oid;
            thumbnailUrl = orgModel.thumbnailUrl;
            memberships = orgModel.memberships;
            joined = false;
            highlightName = orgModel.highlightName;
            highlightTags = orgModel.highlightTags;
        }
    }

    /**
     * Read order must mirror writeToParcel exactly: four strings, two longs, three strings, one
     * byte for joined, then two strings; any mismatch shifts every later field.
     */
    public UserModel(Parcel in) {
        name = in.readString();
        description = in.readString();
        userHash = in.readString();
        profileImage = in.readString();
        created = in.readLong();
        modified = in.readLong();
        oid = in.readString();
        thumbnailUrl = in.readString();
        memberships = in.readString();
        // joined travels as a single byte converted through PseudoBoolean in both directions, so
        // reader and writer must use the same pair of conversions.
        joined = PseudoBoolean.toBoolean(in.readByte());
        highlightName = in.readString();
        highlightTags = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(description);
        out.writeString(userHash);
        out.writeString(profileImage);
        out.writeLong(created);
        out.writeLong(modified);
        out.writeString(oid);
        out.writeString(thumbnailUrl);
        out.writeString(memberships);
        out.writeByte(PseudoBoolean.toByte(joined));
        out.writeString(highlightName);
        out.writeString(highlightTags);
    }

    @Override
    public boolean isEmpty() {
        // Only userHash decides emptiness; a null userHash counts as not empty because
        // "".equals(null) is false.
        return "".equals(userHash);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserHash() {
        return userHash;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getMemberships() {
        return memberships;
    }

    public void setMemberships(String memberships) {
        this.memberships = memberships;
    }

    public void setHighLightName(String highlightName) {
        this.highlightName = highlightName;
    }

    public String getHighLightName() {
        return highlightName;
    }

    public void setHighLightTags(String highlightTags) {
        this.highlightTags = highlightTags;
    }

    public String getHighLightTags() {
        return highlightTags;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public boolean getJoined() {
        return joined;
    }

    /**
     * jsonObject must not be null. Fields guarded by has() keep their current value when the key
     * is absent, while the unguarded ones are always overwritten, with optString's empty string
     * when missing. Example: populating a model holding description "x" from {"name":"a"} keeps
     * "x" but sets userHash to "" and so makes the model empty.
     */
    public void populate(JSONObject jsonObject) throws JSONException {
        setName(jsonObject.optString("name"));
        if (jsonObject.has("description")) {
            setDescription(jsonObject.optString("description"));
        }
        setUserHash(jsonObject.optString("userHash"));
        if (jsonObject.has("profileImage")) {
            setProfileImage(jsonObject.optString("profileImage"));
        }
        // Timestamps arrive as strings and go through NumericUtils.valueOfLong.
        setCreated(NumericUtils.valueOfLong(jsonObject.optString("created")));
        setModified(NumericUtils.valueOfLong(jsonObject.optString("modified")));
        if (jsonObject.has("thumbnailUrl")) {
            setThumbnailUrl(jsonObject.optString("thumbnailUrl"));
        }
        if (jsonObject.has("memberships")) {
            setMemberships(jsonObject.optString("memberships"));
        }
        setOid(jsonObject.optString("oid"));
        if (jsonObject.has("joined")) {
            // Only set when the key exists; optBoolean gives false for a value it cannot read as a
            // boolean.
            setJoined(jsonObject.optBoolean("joined"));
        }
        setHighLightTags(jsonObject.optString("highlightTags"));
        setHighLightName(jsonObject.optString("highlightName"));
    }

    /**
     * The parser must start on this object's START_OBJECT; nested objects go to parseObject,
     * arrays are skipped whole and scalars go to parseValue until END_OBJECT.
     */
    @Override
    public void populate(JsonParser jsonParser) throws JsonParseException, IOException {
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();

            if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                parseObject(jsonParser, fieldName);
            } else if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                jsonParser.skipChildren();
            } else {
                parseValue(jsonParser, fieldName);
            }
        }
    }

    /**
     * Every branch skips the whole nested object, so no field of userStatistics, configuration or
     * any other nested object reaches this model; skipping is still needed to keep the parser on
     * this object's own fields.
     */
    private void parseObject(JsonParser jsonParser, String fieldName) throws JsonParseException, IOException {
        if (fieldName.equals("userStatistics")) {
            jsonParser.skipChildren();
        } else if (fieldName.equals("configuration")) {
            jsonParser.skipChildren();
        } else {
            jsonParser.skipChildren();
        }
    }

    /**
     * Being protected, it can be overridden by a subclass to handle more fields; unknown names are
     * ignored.
     */
    protected void parseValue(JsonParser jsonParser, String fieldName) throws IOException, JsonParseException {
        if (fieldName.equals("name")) {
            setName(jsonParser.getText());
        } else if (fieldName.equals("description")) {
            setDescription(jsonParser.getText());
        } else if (fieldName.equals("userHash")) {
            setUserHash(jsonParser.getText());
        } else if (fieldName.equals("profileImage")) {
            setProfileImage(jsonParser.getText());
        } else if (fieldName.equals("created")) {
            setCreated(NumericUtils.valueOfLong(jsonParser.getText()));
        } else if (fieldName.equals("modified")) {
            setModified(NumericUtils.valueOfLong(jsonParser.getText()));
        } else if (fieldName.equals("thumbnailUrl")) {
            setThumbnailUrl(jsonParser.getText());
        } else if (fieldName.equals("memberships")) {
            setMemberships(jsonParser.getText());
        } else if (fieldName.equals("joined")) {
            // getBooleanValue expects a JSON true or false token here; a quoted or numeric joined
            // value is not converted the way the org.json path's optBoolean does.
            setJoined(jsonParser.getBooleanValue());
        } else if (fieldName.equals("oid")) {
            setOid(jsonParser.getText());
        } else if (fieldName.equals("highlightName")) {
            setHighLightName(jsonParser.getText());
        } else if (fieldName.equals("highlightTags")) {
            setHighLightTags(jsonParser.getText());
        }
    }

    public static UserModel valueOf(JsonParser jsonParser) throws JsonParseException, IOException {
        UserModel item = new UserModel();
        item.populate(jsonParser);
        return item;
    }

    public static UserModel valueOf(JSONObject jsonObject) throws JSONException {
        UserModel item = new UserModel();
        item.populate(jsonObject);
        return item;
    }

    @Override
    public StorageType getImageStorageType() {
        // TextUtils.isEmpty is true for null or zero length, so an oid that is null or empty gives
        // KAZE and any other value gives OBS.
        return TextUtils.isEmpty(getOid()) ? StorageType.KAZE : StorageType.OBS;
    }

    @Override
    public String getImageBaseUrl(DownloadImageType type) {
        // The requested image type is not consulted; every type gets profileImage.
        return profileImage;
    }

    /**
     * Compiles only because MyInfoModel is a UserModel subtype; the result is a plain UserModel
     * copy with joined forced to false by the copy constructor.
     */
    public static UserModel fromMyInfoModel(MyInfoModel model) {
        return new UserModel(model);
    }
}

/*
 * One suggested user: identifiers, display name, image locations and highlight strings, built from
 * an org.json object or a streaming Jackson parser and carried between Android components as a
 * parcel. Creation and modification times live in the AbstractStatusHolderModel parent and are set
 * through its setters. It also tells image loading which storage to use, by whether oid is empty,
 * and which base URL to use, always profileImage. The two JSON paths differ: the org.json path
 * never reads oid, the Jackson path does.
 */
package jp.quatenex.cafe.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractStatusHolderModel;
import jp.quatenex.cafe.android.api.model.StorageTypeDetectable;
import jp.quatenex.cafe.android.util.NumericUtils;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.StorageType;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestUserModel extends AbstractStatusHolderModel implements JacksonPopulatable, Parcelable, StorageTypeDetectable {

    private static final long serialVersionUID = -4031532846281529825L;

    /**
     * Fields start as empty strings, so a model that was never populated counts as empty and its
     * getters return no nulls unless a setter or a parcel stores one.
     */
    private String mid = "";
    private String name = "";
    private String userHash = "";
    private String profileImage = "";
    private String thumbnailUrl = "";
    private String highlightName = "";
    private String highlightTags = "";
    private String oid = "";

    public static final Parcelable.Creator<SuggestUserModel> CREATOR = new Parcelable.Creator<SuggestUserModel>() {
        @Override
        public SuggestUserModel createFromParcel(Parcel source) {
            return new SuggestUserModel(source);
        }

        @Override
        public SuggestUserModel[] newArray(int size) {
            return new SuggestUserModel[size];
        }
    };

    public SuggestUserModel() {
    }

    public SuggestUserModel(Parcel in) {
        // The parent's fields are read first because writeToParcel writes the parent part before
        // these strings; the eight reads then follow the same field order as the writes.
        super(in);
        mid = in.readString();
        name = in.readString();
        userHash = in.readString();
        profileImage = in.readString();
        thumbnailUrl = in.readString();
        highlightName = in.readString();
        highlightTags = in.readString();
        oid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mid);
        out.writeString(name);
        out.writeString(userHash);
        out.writeString(profileImage);
        out.writeString(thumbnailUrl);
        out.writeString(highlightName);
        out.writeString(highlightTags);
        out.writeString(oid);
    }

    @Override
    public boolean isEmpty() {
        // Only userHash decides emptiness; a null userHash counts as not empty because
        // "".equals(null) is false.
        return "".equals(userHash);
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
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

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    /**
     * jsonObject must not be null. optString returns an empty string for missing keys, so every
     * field named here is overwritten and an absent key clears an earlier value; oid is left
     * untouched.
     */
    public void populate(JSONObject jsonObject) throws JSONException {
        setMid(jsonObject.optString("mid"));
        setName(jsonObject.optString("name"));
        setUserHash(jsonObject.optString("userHash"));
        setProfileImage(jsonObject.optString("profileImage"));
        // created and modified arrive as strings and go through NumericUtils.valueOfLong before
        // being stored in the parent.
        setCreated(NumericUtils.valueOfLong(jsonObject.optString("created")));
        setModified(NumericUtils.valueOfLong(jsonObject.optString("modified")));
        setThumbnailUrl(jsonObject.optString("thumbnailUrl"));
        setHighLightTags(jsonObject.optString("highlightTags"));
        setHighLightName(jsonObject.optString("highlightName"));
    }

    @Override
    public void populate(JsonParser jsonParser) throws JsonParseException, IOException {
        // The parser must start on this object's START_OBJECT; nested objects and arrays are
        // skipped whole and every scalar field goes to parseValue until END_OBJECT.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();

            if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                jsonParser.skipChildren();
            } else if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                jsonParser.skipChildren();
            } else {
                parseValue(jsonParser, fieldName);
            }
        }
    }

    /**
     * Being protected, it can be overridden by a subclass to handle more fields. Names are matched
     * exactly and case-sensitively, so "highlightName" matches but "highLightName" falls through
     * and is ignored.
     */
    protected void parseValue(JsonParser jsonParser, String fieldName) throws IOException, JsonParseException {
        if (fieldName.equals("mid")) {
            setMid(jsonParser.getText());
        } else if (fieldName.equals("name")) {
            setName(jsonParser.getText());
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
        } else if (fieldName.equals("highlightName")) {
            setHighLightName(jsonParser.getText());
        } else if (fieldName.equals("highlightTags")) {
            setHighLightTags(jsonParser.getText());
        } else if (fieldName.equals("oid")) {
            setOid(jsonParser.getText());
        }
    }

    public static SuggestUserModel valueOf(JsonParser jsonParser) throws JsonParseException, IOException {
        SuggestUserModel item = new SuggestUserModel();
        item.populate(jsonParser);
        return item;
    }

    public static SuggestUserModel valueOf(JSONObject jsonObject) throws JSONException {
        SuggestUserModel item = new SuggestUserModel();
        item.populate(jsonObject);
        return item;
    }

    @Override
    public StorageType getImageStorageType() {
        // TextUtils.isEmpty is true for null or zero length, so an oid that is null or empty gives
        // KAZE and any other value gives OBS; models built through the org.json path keep their
        // default oid and so give KAZE unless setOid is called.
        return TextUtils.isEmpty(getOid()) ? StorageType.KAZE : StorageType.OBS;
    }

    @Override
    public String getImageBaseUrl(DownloadImageType type) {
        // The requested image type is not consulted; every type gets profileImage.
        return profileImage;
    }
}

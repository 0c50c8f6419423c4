/*
 * Describes the user attached to a notification: name, user hash, status text, profile image path
 * and oid, all kept as strings. Instances come from a Jackson parser or an org.json object through
 * the valueOf factories, or from a parcel. The oid decides which storage the profile image is
 * loaded from. New instances start with every field set to an empty string, which is exactly what
 * isEmpty checks for.
 */
package jp.quatenex.cafe.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.api.model.StorageTypeDetectable;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.StorageType;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUserItemModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable, StorageTypeDetectable {
    private static final long serialVersionUID = 5871216014297123071L;
    /**
     * Rebuilds instances through the Parcel constructor, which must read the five strings in the
     * order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<NotificationUserItemModel> CREATOR = new Parcelable.Creator<NotificationUserItemModel>() {
        public NotificationUserItemModel createFromParcel(Parcel in) {
            return new NotificationUserItemModel(in);
        }

        public NotificationUserItemModel[] newArray(int size) {
            return new NotificationUserItemModel[size];
        }
    };
    private String name;
    private String userHash;
    private String status;
    private String profileImage;
    private String oid;
    
    /**
     * An oid that is null or empty selects StorageType.KAZE; any other value selects
     * StorageType.OBS.
     */
    @Override
	public StorageType getImageStorageType() {
		return TextUtils.isEmpty(getOid()) ? StorageType.KAZE :
											StorageType.OBS;
	}

	/**
	 * The image type is not consulted: every kind of download gets the same profileImage value.
	 */
	@Override
	public String getImageBaseUrl(DownloadImageType imageType) {
		return profileImage;
	}

    public NotificationUserItemModel() {
        setName("");
        setUserHash("");
        setStatus("");
        setProfileImage("");
        setOid("");
    }

    /**
     * Reads name, userHash, status, profileImage and oid in write order; a field written as null
     * comes back null, not empty.
     */
    public NotificationUserItemModel(Parcel in) {
        name = in.readString();
        userHash = in.readString();
        status = in.readString();
        profileImage = in.readString();
        oid = in.readString();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(userHash);
        out.writeString(status);
        out.writeString(profileImage);
        out.writeString(oid);
    }

    /**
     * Compares against "", so a null field counts as not empty; only an all-empty instance, as
     * after the default constructor, returns true.
     */
    @Override
    public boolean isEmpty() {
        return "".equals(name) && "".equals(userHash) && "".equals(status) && "".equals(profileImage) && "".equals(oid);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public String getUserHash() {
        return userHash;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	/**
	 * The parser must already be inside the object. Nested objects and arrays are skipped because
	 * this model keeps only scalar fields, which parseValue takes as their text, until END_OBJECT
	 * ends the loop.
	 */
	@Override
    public void populate(final JsonParser jp) throws JsonParseException, IOException {
        JsonToken token;
        String key;

        // Loop until we are at the end of the object
        while ((token = jp.nextToken()) != JsonToken.END_OBJECT) {
            key = jp.getCurrentName();
            token = jp.nextToken();

            if (token == JsonToken.START_OBJECT) {
                jp.skipChildren();
            } else if (token == JsonToken.START_ARRAY) {
                jp.skipChildren();
            } else {
                parseValue(jp, key);
            }
        }
    }

    /**
     * Unknown keys are ignored, leaving that field at its previous value.
     */
    private void parseValue(final JsonParser jp, final String key)
            throws IOException, JsonParseException {
        if (key.equals("name")) {
            setName(jp.getText());
        } else if (key.equals("status")) {
            setStatus(jp.getText());
        } else if (key.equals("userHash")) {
            setUserHash(jp.getText());
        } else if (key.equals("profileImage")) {
            setProfileImage(jp.getText());
        } else if (key.equals("oid")) {
            setOid(jp.getText());
        }
    }
    
    //
    // Helpers
    //

    public void populate(final JSONObject jsonObject) throws JSONException {
        // A null object leaves the constructor's empty strings in place; otherwise a missing key
        // becomes an empty string through optString.
        if(jsonObject != null) {
        	setName(jsonObject.optString("name"));
        	setStatus(jsonObject.optString("status"));
        	setUserHash(jsonObject.optString("userHash"));
        	setProfileImage(jsonObject.optString("profileImage"));
        	setOid(jsonObject.optString("oid"));
        }
    }
    
    /**
     * Starts from empty-string defaults, so fields absent from the input stay empty.
     */
    public static NotificationUserItemModel valueOf(final JsonParser jp) throws JsonParseException, IOException {
    	NotificationUserItemModel item = new NotificationUserItemModel();
        item.populate(jp);
        return item;
    }

    public static NotificationUserItemModel valueOf(final JSONObject json) throws JSONException {
    	NotificationUserItemModel item = new NotificationUserItemModel();
        item.populate(json);
        return item;
    }
}

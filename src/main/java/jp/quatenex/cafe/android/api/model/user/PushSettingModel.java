/*
 * Carries a device's push registration settings read from a server response: a device token, a
 * push app type and a device type. The valueOf factories create an all-empty instance and fill it
 * from either a Jackson parser or an org.json object. The object can also be passed as a
 * Parcelable. An instance still holding three empty strings reports isEmpty.
 */
package jp.quatenex.cafe.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable {
    private static final long serialVersionUID = 3679033714878790871L;
    /**
     * Rebuilds instances through the Parcel constructor; both sides handle deviceToken,
     * pushAppType and deviceType in that order.
     */
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<PushSettingModel> CREATOR = new Parcelable.Creator<PushSettingModel>() {
        public PushSettingModel createFromParcel(Parcel in) {
            return new PushSettingModel(in);
        }

        public PushSettingModel[] newArray(int size) {
            return new PushSettingModel[size];
        }
    };
    private String deviceToken;
    private String pushAppType;
    private String deviceType;

    public PushSettingModel() {
        setDeviceToken("");
        setPushAppType("");
        setDeviceType("");
    }

    /**
     * Must mirror the order in writeToParcel, or values land in the wrong fields.
     */
    public PushSettingModel(Parcel in) {
        deviceToken = in.readString();
        pushAppType = in.readString();
        deviceType = in.readString();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(deviceToken);
        out.writeString(pushAppType);
        out.writeString(deviceType);
    }

    /**
     * A null field, possible after unparcelling a null string, makes this return false.
     */
    @Override
    public boolean isEmpty() {
        return "".equals(deviceToken) && "".equals(pushAppType) && "".equals(deviceType);
    }
    
    @Override
    public String toString() {
    	return NaverCafeStringUtils.reflectionToString(this);
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setPushAppType(String pushAppType) {
        this.pushAppType = pushAppType;
    }

    public String getPushAppType() {
        return pushAppType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * The parser must already be inside the object. Each pass reads a field name, steps to its
     * value, skips nested objects and arrays, and hands scalars to parseValue until END_OBJECT.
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
     * Sets the matching field from the value text; any other key is ignored.
     */
    private void parseValue(final JsonParser jp, final String key)
            throws IOException, JsonParseException {
        if (key.equals("deviceToken")) {
            setDeviceToken(jp.getText());
        } else if (key.equals("pushAppType")) {
            setPushAppType(jp.getText());
        } else if (key.equals("deviceType")) {
            setDeviceType(jp.getText());
        }
    }
    
    //
    // Helpers
    //

    public void populate(final JSONObject jsonObject) throws JSONException {
        // With a null object nothing changes; missing keys give empty strings through optString.
        if(jsonObject != null) {
        	setDeviceToken(jsonObject.optString("deviceToken"));
        	setPushAppType(jsonObject.optString("pushAppType"));
        	setDeviceType(jsonObject.optString("deviceType"));
        }
    }
    
    /**
     * Both factories start from empty strings, so keys absent from the input leave those fields
     * empty.
     */
    public static PushSettingModel valueOf(final JsonParser jp) throws JsonParseException, IOException {
    	PushSettingModel item = new PushSettingModel();
        item.populate(jp);
        return item;
    }

    public static PushSettingModel valueOf(final JSONObject json) throws JSONException {
    	PushSettingModel item = new PushSettingModel();
        item.populate(json);
        return item;
    }
}

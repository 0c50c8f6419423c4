/*
 * Collects the values sent when registering push settings and turns them into a JSON request body.
 * Every field starts as an empty string and is set through its setter before
 * makeSettingRequestBody is called.
 */
package jp.quatenex.cafe.android.api.model.user;

import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingRequestModel {
    private String deviceToken;
    private String deviceType;
    private String pushAppType;
    /**
     * Kept alongside the settings, but not written into the request body.
     */
    private String userhash;
    
    //
    // Constructors
    //

    public PushSettingRequestModel() {
    	setDeviceToken("");
    	setPushAppType("");
    	setDeviceType("");
    	setUserhash("");
    }
    
    //
    // Object methods
    //
    
    @Override
    public String toString() {
    	
    	return NaverCafeStringUtils.reflectionToString(this);
    }

    //
    // Methods
    //

    /**
     * @param deviceToken the deviceToken to set
     */
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * @return the deviceToken
     */
    public String getDeviceToken() {
        return deviceToken;
    }
    
    /**
     * @param pushAppType the pushAppType to set
     */
    public void setPushAppType(String pushAppType) {
        this.pushAppType = pushAppType;
    }

    /**
     * @return the pushAppType
     */
    public String getPushAppType() {
        return pushAppType;
    }
    
    /**
     * @param deviceType the deviceType to set
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * @return the deviceType
     */
    public String getDeviceType() {
        return deviceType;
    }
    
    /**
     * @return the JSONObject
     * @throws JSONException 
     */
    public JSONObject makeSettingRequestBody() throws JSONException {
    	// Builds a new object on each call holding deviceToken, pushAppType and deviceType;
    	// userhash is left out. A field set to null is dropped from the body, because org.json
    	// removes a key when put is given null.
    	JSONObject requestBody = new JSONObject();
    	
    	requestBody.put("deviceToken", getDeviceToken());
    	requestBody.put("pushAppType", getPushAppType());
    	requestBody.put("deviceType", getDeviceType());
    	
    	return requestBody;
    }

	public String getUserhash() {
		return userhash;
	}

	public void setUserhash(String userhash) {
		this.userhash = userhash;
	}
}

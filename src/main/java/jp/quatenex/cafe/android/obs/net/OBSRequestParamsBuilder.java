/*
 * Collects OBS request parameters as string key/value pairs in one HashMap and renders them as a
 * JSON object, as a key=value query string, or as the live map itself. Every constructor first
 * records the service's protocol version under "ver"; the fuller constructors then add the object
 * id, the type and a name derived from the media type and local path. Calls such as putRange and
 * addRTSParams add more entries before a render call. The token and user agent sit in separate
 * fields and never enter the map, and because the map is a HashMap the order of rendered pairs is
 * not fixed.
 */
package jp.quatenex.cafe.android.obs.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.cafe.android.api.model.post.upload.ObjectInfoModel;
import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.helper.CafeContextKeeper;
import jp.quatenex.cafe.android.obs.OBSServiceType;
import jp.quatenex.cafe.android.obs.service.CafeOBSUploadRequest;
import jp.quatenex.cafe.android.util.BitmapUtils;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OBSRequestParamsBuilder {
    private static final String OBJECTID = "oid";
    private static final String OBJECTNAME = "name";
    private static final String OBJECTTYPE = "type";
    private static final String PROTOCOLVERSION = "ver";

    private Map<String, String> mapParams = new HashMap<String, String>();

    // the service type is used for object name
    private OBSServiceType obsServiceType = OBSServiceType.CAFE;

    /**
     * These two values are kept outside mapParams, so none of the render methods output them;
     * callers read them back through the getters.
     */
    private String channelAccessToken; // 업로드 권한 toekn
    private String userAgent; // User-Agent
    
    /**
     * Returns a builder only for a CAFE request, which is cast to CafeOBSUploadRequest, so a
     * CAFE-typed request of another class throws ClassCastException; a null service type returns
     * null.
     */
    public static final OBSRequestParamsBuilder newBuilder(OBSRequest request) {
        final OBSServiceType type = request.getOBSServiceType();
        
        if (OBSServiceType.CAFE == type) {
            return new OBSRequestParamsBuilder((CafeOBSUploadRequest) request);
        }
        
        return null;
    }
    
    private OBSRequestParamsBuilder(CafeOBSUploadRequest request) {
        // The request's local path serves as the source for the object name.
        this(OBSServiceType.CAFE, request.getObjectId(), request.getContentType(), request.getLocalpath());
    }

    public OBSRequestParamsBuilder(OBSServiceType obsServiceType, String objectId, MediaType contentType, String objectName) {
        // this(obsServiceType) must run first so that putObjectName reads the right service name
        // and the "ver" entry is present.
        this(obsServiceType);

        putObjectId(objectId);
        putObjectType(contentType);
        putObjectName(contentType, objectName);
    }

    private static final String ANDROID = "android";
    private static final String NETWORK_WIFI = "WiFi";
    private static final String NETWORK_3G = "3G";
    private static final String MODELNAME = "modelName";
    private static final String NETWORK_TYPE = "networkType";
    private static final String APPLICATION_VERSION = "applicationVersion";
    private static final String USERAGENT = "userAgent";
    private static final String LANGUAGE = "lang";
    private static final String USERAGENT_OBS = "obs";


    public OBSRequestParamsBuilder(OBSServiceType obsServiceType, String objectId, MediaType contentType, String objectName, String token, String uAgent) {
        this(obsServiceType);

        putObjectId(objectId);
        putObjectType(contentType);
        putObjectName(contentType, objectName);
        setChannelAccessToken(token);
        setUserAgent(uAgent);
    }

    public OBSRequestParamsBuilder(OBSServiceType obsServiceType) {
        this.obsServiceType = obsServiceType;
        // For CAFE this puts "ver" = "1.0".
        mapParams.put(PROTOCOLVERSION, obsServiceType.getOBSProtocolVersion());
    }

    public OBSRequestParamsBuilder putObjectId(String oid) {
        mapParams.put(OBJECTID, oid);

        return this;
    }

    public OBSRequestParamsBuilder putObjectName(MediaType contentType, String path) {
        // A null or empty path adds no name and keeps any earlier one.
        if (TextUtils.isEmpty(path)) {
            return this;
        }

        String objectName = path;
        final String svcName = obsServiceType.getServiceName();

        // contentType must be non-null here, because switching on a null enum throws
        // NullPointerException.
        switch (contentType) {
            case VIDEO:
                final int len = path.length();

                // 파일명이 이미 서비스명.xxx 형태면 해당 파일명으로 처리
                if (path.startsWith(svcName + ".") && len == (svcName + ".xxx").length()) {
                    break;
                }

                // 파일명을 서비스명.확장자 형태로 만듦.
                final StringBuilder sb = new StringBuilder();
                final int divIndex = path.lastIndexOf('.');
                // The dot must be neither the first nor the last character, so "/sd/clip.mp4"
                // becomes "cafe.mp4", while ".mp4" or "clip." keeps the whole path as the name.
                if (divIndex > 0 && divIndex + 1 < len) {
                    objectName = sb.append(svcName).append(".").append(path.substring(divIndex + 1)).toString();
                }
                break;

            default:
                // Every non-video type takes its extension from what BitmapUtils.isGIF reports for
                // the file, not from the path, giving "cafe.gif" or "cafe.jpg".
                if (BitmapUtils.isGIF(new File(path))) {
                    objectName = svcName + ".gif";
                }
                else {
                    objectName = svcName + ".jpg";
                }
                break;
        }

        putObjectName(objectName);

        return this;
    }

    /**
     * Replaces any earlier name and stores the value as given.
     */
    public OBSRequestParamsBuilder putObjectName(String objectName) {
        mapParams.put(OBJECTNAME, objectName);

        return this;
    }

    /**
     * toString yields the value sent under "type": "image" or "video".
     */
    public enum OBJECT_TYPE {
        OBJECTTYPE_IMAGE("image"), OBJECTTYPE_VIDEO("video");

        private OBJECT_TYPE() {
        }

        private OBJECT_TYPE(String name) {
            this.name = name;
        }

        private String name;

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * type must be non-null, because toString() is called on it.
     */
    public OBSRequestParamsBuilder putObjectType(OBJECT_TYPE type) {
        mapParams.put(OBJECTTYPE, type.toString());

        return this;
    }

    public OBSRequestParamsBuilder putObjectType(MediaType contentType) {
        // A null media type adds no "type" entry.
        if (contentType == null) {
            return this;
        }

        OBJECT_TYPE objType = null;

        switch (contentType) {
            case VIDEO:
                objType = OBJECT_TYPE.OBJECTTYPE_VIDEO;
                break;
            default:
                objType = OBJECT_TYPE.OBJECTTYPE_IMAGE;
                break;
        }

        putObjectType(objType);

        return this;
    }
    
    /**
     * Writes "range" as "bytes start-end/total". start is the stored offset only when objectInfo
     * reports an incomplete upload, so 1000 bytes resumed at offset 400 give "bytes 400-999/1000",
     * and a fresh upload gives "bytes 0-999/1000"; a length of 0 gives an end of -1.
     */
    public OBSRequestParamsBuilder putRange(ObjectInfoModel objectInfo, long needUploadFileLength) {
        long start = 0L;
        long end = needUploadFileLength - 1L;

        if (objectInfo != null && objectInfo.isIncompleted()) {
            start = objectInfo.getOffset();
        }
        mapParams.put("range", String.format("bytes %d-%d/%d", start, end, needUploadFileLength));
        return this;
    }

    public String toJSONString() {
        return toJSONObject().toString();
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObj = new JSONObject();
        Iterator<Map.Entry<String, String>> itor = mapParams.entrySet().iterator();
        while (itor.hasNext()) {
            Map.Entry<String, String> entry = itor.next();
            // A JSONException on one entry is printed and skipped, so the remaining entries are
            // still added.
            try {
                jsonObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.d("toJSONObject() : " + jsonObj.toString());

        return jsonObj;
    }

    /**
     * Pairs are joined as key=value with '&' between them, and values are appended exactly as
     * stored, with no encoding, for example "ver=1.0&oid=abc" in whatever order the HashMap
     * iterates.
     */
    public String toGetParameter() {
        StringBuilder sb = new StringBuilder();

        boolean isFirst = true;
        Iterator<Map.Entry<String, String>> itor = mapParams.entrySet().iterator();
        while (itor.hasNext()) {
            if (!isFirst) {
                sb.append("&");
            }

            isFirst = false;

            Map.Entry<String, String> entry = itor.next();
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }

        Logger.d("toGetParameter() : " + sb.toString());

        return sb.toString();
    }

    public Map<String, String> toMap() {
        // Returns the builder's own map rather than a copy, so changes made through it appear in
        // later renders.
        return mapParams;
    }

    /**
     * Adds fixed client fields: modelName "android", userAgent "obs", networkType "WiFi" when
     * NetworkUtils.isWifi() is true and "3G" otherwise, plus lang and the app's versionName. The
     * local userAgent here neither reads nor changes the userAgent field.
     */
    public OBSRequestParamsBuilder addRTSParams() {
        Context ctx = CafeContextKeeper.getInstance().getContext();

        String modelName = ANDROID;
        String networkType = NETWORK_3G;
        String appVer;
        String userAgent = USERAGENT_OBS;
        String lang = getLanguage();

        // modelName
        mapParams.put(MODELNAME, modelName);

        // networkType
        if (NetworkUtils.isWifi()) {
            networkType = NETWORK_WIFI;
        }
        mapParams.put(NETWORK_TYPE, networkType);

        // applicationVersion
        try {
            appVer = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            mapParams.put(APPLICATION_VERSION, appVer);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mapParams.put(USERAGENT, userAgent);
        mapParams.put(LANGUAGE, lang);

        return this;
    }

    /**
     * Holds the language codes accepted for "lang", with ENGLISH as the fallback.
     */
    enum ACCEPT_LANGUAGE {
        KOREAN("ko"), JAPANESE("ja"), ENGLISH("en"), CHINESE_HANS("zh-Hans"), CHINESE_HANT("zh-Hant");

        final String langCode;

        private ACCEPT_LANGUAGE(String langCode) {
            this.langCode = langCode;
        }

        String code() {
            return this.langCode;
        }

        static ACCEPT_LANGUAGE getDefault() {
            return ENGLISH;
        }
    }

    /**
     * 현재 설정된 언어 반환
     */
    private String getLanguage() {
        // Locale.getLanguage() gives a bare language code, so a Korean locale returns "ko", while
        // "zh" matches none of the codes here and becomes "en".
        String curLang = Locale.getDefault().getLanguage();

        // 사용자 설정언어 추출
        for (ACCEPT_LANGUAGE lang : ACCEPT_LANGUAGE.values()) {
            if (lang.code().equals(curLang)) {
                return curLang;
            }
        }

        // 지원하지 않는 언어는 기본 언어로 처리
        curLang = ACCEPT_LANGUAGE.getDefault().code();

        return curLang;
    }

    public void setChannelAccessToken(String token) {
        this.channelAccessToken = token;
    }

    public String getChannelAccessToken() {
        return channelAccessToken;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String ua) {
        this.userAgent = ua;
    }
}

/*
 * Holds one media item (an image or video from the API, or a file picked on the device) and moves
 * it between JSON, Android parcels and the image download code. Two parsers build instances: a
 * streaming Jackson parser that maps known keys and skips the rest, and a deprecated JSONObject
 * path that first unwraps a "result" envelope through preprocess and reads size fields only for
 * images. The Parcel constructor and writeToParcel must handle the same fields in the same order,
 * after the superclass's own fields. getImageStorageType picks a storage backend from whether oid
 * is set, and getImageBaseUrl uses that choice to decide which URL a requested image size loads
 * from.
 */
package jp.quatenex.cafe.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.enums.PseudoBoolean;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.util.NumericUtils;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.StorageType;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaModel extends AbstractStatusHolderModel implements Parcelable, StorageTypeDetectable {

    private static final long serialVersionUID = 4537832540294031979L;

    private long id;
    private MediaType type;
    /**
     * A non-empty oid makes getImageStorageType report OBS; null or empty means KAZE.
     */
    private String oid;
    private String url;
    /**
     * Base URL for every OBS image, and for KAZE images at every size except _568x960 and
     * _1280x1280.
     */
    private String thumbnailProxyUrl;
    private String sourceUrl;
    /**
     * Neither JSON parser sets this; it is carried only through the setter, parcels and equals.
     */
    private String hash;

    private String thumbnailUrl;

    // image only
    private int fileSize;
    private int width;
    private int height;

    /**
     * Base URL for KAZE images at the two large sizes, _568x960 and _1280x1280.
     */
    private String migUrl;
    /**
     * Neither JSON parser reads this; it is set only through setOrientation or a parcel.
     */
    private int orientation;

    // video only
    private String runningTime;

    /**
     * The JSONObject parser reads this only for VIDEO items; the streaming parser reads it
     * whenever the key is present.
     */
    private String thumbnailOid;

    /**
     * Set by newLocalMedia for items that exist only on the device.
     */
    private String filePath;

    /**
     * Only the deprecated JSONObject parser reads this, and only for IMAGE items.
     */
    private boolean sourceUrlExposurable;
    private boolean isLocal;

    /**
     * Parcelable requires this; it rebuilds an instance through the Parcel constructor.
     */
    public static final Parcelable.Creator<MediaModel> CREATOR = new Parcelable.Creator<MediaModel>() {
        public MediaModel createFromParcel(Parcel source) {
            return new MediaModel(source);
        }

        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    /**
     * Every string starts as "" and every number at zero, so a model built by the parsers holds
     * defined values for keys the input omits. isEmpty relies on url staying "" until one is set.
     */
    public MediaModel() {
        id = 0L;
        type = MediaType.fromValue("");
        oid = "";
        url = "";
        thumbnailProxyUrl = "";
        sourceUrl = "";
        hash = "";
        thumbnailUrl = "";
        fileSize = 0;
        width = 0;
        height = 0;
        migUrl = "";
        orientation = 0;
        runningTime = "";
        thumbnailOid = "";
        filePath = "";
        sourceUrlExposurable = false;
        isLocal = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after super(in) has consumed
     * the superclass part. Booleans arrive as single bytes and are converted back by
     * PseudoBoolean.
     */
    public MediaModel(Parcel in) {
        super(in);
        id = in.readLong();
        type = MediaType.fromValue(in.readString());
        oid = in.readString();
        url = in.readString();
        thumbnailProxyUrl = in.readString();
        sourceUrl = in.readString();
        hash = in.readString();
        thumbnailUrl = in.readString();
        fileSize = in.readInt();
        width = in.readInt();
        height = in.readInt();
        migUrl = in.readString();
        orientation = in.readInt();
        runningTime = in.readString();
        thumbnailOid = in.readString();
        filePath = in.readString();
        sourceUrlExposurable = PseudoBoolean.toBoolean(in.readByte());
        isLocal = PseudoBoolean.toBoolean(in.readByte());
    }

    @Override
    public void writeToParcel(Parcel dest, int bitMask) {
        // Superclass fields must be written first because the Parcel constructor calls super(in)
        // before it reads anything declared here.
        super.writeToParcel(dest, bitMask);
        dest.writeLong(id);
        // type is stored as its value string and restored through MediaType.fromValue, so it must
        // be non-null at this point.
        dest.writeString(type.getValue());
        dest.writeString(oid);
        dest.writeString(url);
        dest.writeString(thumbnailProxyUrl);
        dest.writeString(sourceUrl);
        dest.writeString(hash);
        dest.writeString(thumbnailUrl);
        dest.writeInt(fileSize);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(migUrl);
        dest.writeInt(orientation);
        dest.writeString(runningTime);
        dest.writeString(thumbnailOid);
        dest.writeString(filePath);
        dest.writeByte(PseudoBoolean.toByte(sourceUrlExposurable));
        dest.writeByte(PseudoBoolean.toByte(isLocal));
    }

    /**
     * Counts as empty only when the superclass state is empty and no url has been set. A local
     * item with a file path but no url is still empty if the superclass agrees.
     */
    @Override
    public boolean isEmpty() {
        return super.isEmpty() && "".equals(url);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public MediaType getType() {
        return this.type;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public String getOid() {
        return this.oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailProxyUrl() {
        return thumbnailProxyUrl;
    }

    public void setThumbnailProxyUrl(String thumbnailProxyUrl) {
        this.thumbnailProxyUrl = thumbnailProxyUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRunningTime(String runningTime) {
        this.runningTime = runningTime;
    }

    public String getRunningTime() {
        return runningTime;
    }

    public String getThumbnailOid() {
        return thumbnailOid;
    }

    public void setThumbnailOid(String thumbnailOid) {
        this.thumbnailOid = thumbnailOid;
    }

    public void setMigUrl(String migUrl) {
        this.migUrl = migUrl;
    }

    public String getMigUrl() {
        return migUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setSourceUrlExposurable(boolean sourceUrlExposurable) {
        this.sourceUrlExposurable = sourceUrlExposurable;
    }

    public boolean isSourceUrlExposurable() {
        return sourceUrlExposurable;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean isLocal() {
        return this.isLocal;
    }

    /**
     * Expects the parser at the START_OBJECT of a media object and consumes tokens up to the
     * matching END_OBJECT. Each pass reads a field name, advances to its value and maps known keys
     * through the setters. Numeric fields are read as text and converted by NumericUtils. Unlike
     * the JSONObject path, a missing type stays at fromValue("") instead of becoming IMAGE, size
     * fields are read for any type, and hash, orientation and sourceUrlExposurable are never read.
     */
    public static MediaModel valueOf(JsonParser jp) throws JsonParseException, IOException {
        MediaModel item = new MediaModel();

        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String key = jp.getCurrentName();
            jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

            if (key.equals("id")) {
                item.setId(NumericUtils.valueOfLong(jp.getText()));
            } else if (key.equals("type")) {
                item.setType(MediaType.fromValue(jp.getText()));
            } else if (key.equals("url")) {
                item.setUrl(jp.getText());
            } else if (key.equals("fileSize")) {
                item.setFileSize(NumericUtils.valueOfInt(jp.getText()));
            } else if (key.equals("width")) {
                item.setWidth(NumericUtils.valueOfInt(jp.getText()));
            } else if (key.equals("height")) {
                item.setHeight(NumericUtils.valueOfInt(jp.getText()));
            } else if (key.equals("runningTime")) {
                item.setRunningTime(jp.getText());
            } else if (key.equals("thumbnailProxyUrl")) {
                item.setThumbnailProxyUrl(jp.getText());
            } else if (key.equals("sourceUrl")) {
                item.setSourceUrl(jp.getText());
            } else if (key.equals("thumbnailUrl")) {
                item.setThumbnailUrl(jp.getText());
            } else if (key.equals("migUrl")) {
                item.setMigUrl(jp.getText());
            } else if (key.equals("status")) {
                item.setStatus(CafeObjectStatus.valueOf(jp.getText()));
            } else if (key.equals("created")) {
                item.setCreated(NumericUtils.valueOfLong(jp.getText()));
            } else if (key.equals("modified")) {
                item.setModified(NumericUtils.valueOfLong(jp.getText()));
            } else if (key.equals("oid")) {
                item.setOid(jp.getText());
            } else if (key.equals("thumbnailOid")) {
                item.setThumbnailOid(jp.getText());
            } else {
                // For an unrecognised key whose value is a scalar this does nothing; for an object
                // or array it moves to the closing token, so the next nextToken lands on the
                // following field name.
                jp.skipChildren();
            }
        }

        return item;
    }

    /**
     * Builds the model from an already parsed JSONObject after preprocess has unwrapped it. id is
     * required, because getString throws JSONException when it is absent, while the other strings
     * use optString and fall back to empty. The switch at the end reads fields that apply only to
     * one type.
     */
    @Deprecated
    public static MediaModel valueOf(JSONObject jsonObject) throws JSONException {
        MediaModel item = new MediaModel();
        JSONObject result = MediaModel.preprocess(jsonObject);

        // An explicit type wins. Without the key the item defaults to IMAGE, which makes fileSize,
        // width and height mandatory in the switch below.
        if (result.has("type")) {
            item.setType(MediaType.fromValue(result.optString("type")));

        } else {
            // no type given: treat as image
            item.setType(MediaType.IMAGE);
        }

        item.setId(NumericUtils.valueOfLong(result.getString("id")));
        item.setUrl(result.optString("url"));
        item.setThumbnailProxyUrl(result.optString("thumbnailProxyUrl"));
        item.setSourceUrl(result.optString("sourceUrl"));
        item.setThumbnailUrl(result.optString("thumbnailUrl"));
        item.setMigUrl(result.optString("migUrl"));

        // optString yields "" for a missing created or modified, and that empty text is what
        // NumericUtils receives.
        item.setCreated(NumericUtils.valueOfLong(result.optString("created")));
        item.setModified(NumericUtils.valueOfLong(result.optString("modified")));
        // status is set only when present; otherwise the superclass value is left as it was.
        if (result.has("status")) {
            item.setStatus(CafeObjectStatus.valueOf(result.getString("status")));
        }
        item.setOid(result.optString("oid"));

        // For IMAGE, getInt throws JSONException if fileSize, width or height is missing. VIDEO
        // fields are optional, and any other type reads none of these fields.
        switch (item.getType()) {
            case IMAGE:
                item.setFileSize(result.getInt("fileSize"));
                item.setWidth(result.getInt("width"));
                item.setHeight(result.getInt("height"));
                item.setSourceUrlExposurable(result.optBoolean("sourceUrlExposurable"));
                break;
            case VIDEO:
                item.setRunningTime(result.optString("runningTime"));
                item.setThumbnailOid(result.optString("thumbnailOid"));
                break;
        }

        return item;
    }

    /**
     * Rejects an API error payload and unwraps a "result" envelope. When both errorCode and
     * errorMessage are present, it logs the whole object and throws. Otherwise, if "result" holds
     * an object, that inner object is returned; with no such key, or a non-object result, the
     * input comes back unchanged. Example: {"result":{"id":"5"}} yields {"id":"5"}, while
     * {"result":"ok"} is returned as is.
     */
    @Deprecated
    public static JSONObject preprocess(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("errorCode") && jsonObject.has("errorMessage")) {
            Logger.d("Error: " + jsonObject.toString());
            throw new JSONException("Error while parsing. Investigate error information of parser for details.");
        }

        if (jsonObject.has("result")) {
            JSONObject tempJSONObject = jsonObject.optJSONObject("result");
            if (tempJSONObject != null) {
                jsonObject = jsonObject.optJSONObject("result");
            }
        }
        return jsonObject;
    }

    /**
     * Creates a model for a file on the device. Only isLocal, type and filePath are set, so url
     * stays "" and oid stays empty, which makes getImageStorageType report KAZE.
     */
    public static MediaModel newLocalMedia(MediaType mediaType, String filePath) {
        MediaModel mediaModel = new MediaModel();
        mediaModel.setLocal(true);
        mediaModel.setType(mediaType);
        mediaModel.setFilePath(filePath);
        return mediaModel;
    }

    /**
     * Storage depends only on oid: any non-empty oid means OBS, while null or ""
     * (TextUtils.isEmpty treats both as empty) means KAZE.
     */
    @Override
    public StorageType getImageStorageType() {
        // OBS based media
        if (!TextUtils.isEmpty(getOid())) {
            return StorageType.OBS;
        }

        // KAZE based media
        return StorageType.KAZE;
    }

    /**
     * Accepts only DownloadImageType.Media values and throws AssertException for any other kind.
     * OBS media always load from thumbnailProxyUrl. KAZE media use migUrl for _568x960 and
     * _1280x1280 and thumbnailProxyUrl for every other Media size. Example: an item with an empty
     * oid asked for _1280x1280 returns migUrl, and the same item at any other size returns
     * thumbnailProxyUrl.
     */
    @Override
    public String getImageBaseUrl(DownloadImageType downloadImageType) {
        if (!(downloadImageType instanceof DownloadImageType.Media)) {
            throw new AssertException("DownloadImageType should be Media");
        }

        String baseUrl = "";
        switch (getImageStorageType()) {
            case OBS:
                baseUrl = thumbnailProxyUrl;
                break;

            case KAZE:
                switch ((DownloadImageType.Media) downloadImageType) {
                    case _568x960:
                    case _1280x1280:
                        baseUrl = migUrl;
                        break;

                    default:
                        baseUrl = thumbnailProxyUrl;
                        break;
                }
                break;
        }

        return baseUrl;
    }

    /**
     * Compares every field declared in this class: strings null-safely, type by reference and
     * primitives by value. Superclass state set by the parsers, such as status, created and
     * modified, takes no part in the comparison.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof MediaModel) {
            MediaModel other = (MediaModel) o;
            result = (this.id == other.id)
                    && (this.type == other.type)
                    && (this.oid == null ? other.oid == null : this.oid.equals(other.oid))
                    && (this.url == null ? other.url == null : this.url.equals(other.url))
                    && (this.thumbnailProxyUrl == null ? other.thumbnailProxyUrl == null : this.thumbnailProxyUrl.equals(other.thumbnailProxyUrl))
                    && (this.sourceUrl == null ? other.sourceUrl == null : this.sourceUrl.equals(other.sourceUrl))
                    && (this.hash == null ? other.hash == null : this.hash.equals(other.hash))
                    && (this.thumbnailUrl == null ? other.thumbnailUrl == null : this.thumbnailUrl.equals(other.thumbnailUrl))
                    && (this.filePath == null ? other.filePath == null : this.filePath.equals(other.filePath))
                    && (this.sourceUrlExposurable == other.sourceUrlExposurable)
                    && (this.isLocal == other.isLocal)
                    && (this.fileSize == other.fileSize)
                    && (this.width == other.width)
                    && (this.height == other.height)
                    && (this.migUrl == null ? other.migUrl == null : this.migUrl.equals(other.migUrl))
                    && (this.orientation == other.orientation)
                    && (this.runningTime == null ? other.runningTime == null : this.runningTime.equals(other.runningTime))
                    && (this.thumbnailOid == null ? other.thumbnailOid == null : this.thumbnailOid.equals(other.thumbnailOid));
        }
        return result;
    }
}

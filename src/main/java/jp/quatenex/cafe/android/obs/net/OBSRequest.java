/*
 * Holds one upload request's target URL, object info URL, local file path, media type, flag bits
 * and object id, and carries them across Android Parcel boundaries. The Parcel constructor must
 * read the fields in exactly the order writeToParcel writes them, or every later field is read
 * into the wrong slot. The service type is not written to the parcel, so an instance rebuilt from
 * a parcel keeps the CAFE default. The static factories hand cafe uploads to CafeOBSUploadRequest.
 */
package jp.quatenex.cafe.android.obs.net;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.obs.OBSServiceType;
import jp.quatenex.cafe.android.obs.service.CafeOBSUploadRequest;
import jp.quatenex.common.android.image.helper.UploadImageType;

/**
 * OBS Upload Request
 * protected로 지정한것은 하위 overriding class에서의 접근을 위해서다.
 */
public class OBSRequest implements Parcelable {

    protected OBSServiceType obsServiceType = OBSServiceType.CAFE; //일단 default값은 CAFE를 넣어줌

    protected String targetUrl;
    
    protected String objectInfoUrl;

    protected String localPath;

    protected MediaType contentType;

    protected int flags;

    protected static final int FLAG_PROGRESS_UPDATABLE = 1;

    protected String objectId;
    
    public OBSRequest(Parcel in) {
        targetUrl = in.readString();
        objectInfoUrl = in.readString();
        // The media type travels as its ordinal, so the meaning of a stored number depends on the
        // order of the MediaType constants; an out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException.
        contentType = MediaType.values()[in.readInt()];
        localPath = in.readString();
        flags = in.readInt();
        objectId = in.readString();
    }
    
    protected OBSRequest(OBSServiceType obsServiceType) {
        this.obsServiceType = obsServiceType;
    }
    
    public OBSServiceType getOBSServiceType() {
        return obsServiceType;
    }
    
    public String getTargetUrl() {
        return targetUrl;
    }
    
    public String getObjectInfoUrl() {
        return objectInfoUrl;
    }
    
    public String getLocalpath() {
        return localPath;
    }
    
    public boolean isProgressUpdatable() {
        // Tests only bit 1 of flags; for example, flags 3 gives true and flags 2 gives false.
        return (flags & FLAG_PROGRESS_UPDATABLE) == FLAG_PROGRESS_UPDATABLE;
    }
    
    public MediaType getContentType() {
        return contentType;
    }
    
    public String getObjectId() {
        return objectId;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetUrl);
        dest.writeString(objectInfoUrl);
        // contentType must be non-null here, because ordinal() is called on it.
        dest.writeInt(contentType.ordinal());
        dest.writeString(localPath);
        // Writes this.flags, not the Parcelable flags argument that shadows it.
        dest.writeInt(this.flags);
        dest.writeString(objectId);
    }
    
    public static final Parcelable.Creator<OBSRequest> CREATOR
    = new Parcelable.Creator<OBSRequest>() {

        @Override
        public OBSRequest createFromParcel(Parcel in) {
            return new OBSRequest(in);
        }

        @Override
        public OBSRequest[] newArray(int size) {
            return new OBSRequest[size];
        }
    };
    
    /**
     * Uses UploadImageType.MEDIA when no image type is given.
     */
    public static final CafeOBSUploadRequest createCafeUploadRequest(MediaType mediaType, String localPath, String objectId) {
        return createCafeUploadRequest(mediaType, localPath, objectId, UploadImageType.MEDIA);
    }
    
    public static final CafeOBSUploadRequest createCafeUploadRequest(MediaType mediaType, String localPath, String objectId, UploadImageType uploadImageType) {
        return CafeOBSUploadRequest.createUploadRequest(mediaType, localPath, objectId, uploadImageType);
    }
    
    public OBSRequest cloneUploadRequestWithNewObjectId(String newOid) {
        return null;
    }
}

/*
 * Builds parcelable upload requests for the cafe service, deriving the target and object-info URLs
 * from an image type. createUploadRequest fills the inherited OBSRequest fields, and
 * cloneUploadRequestWithNewObjectId reuses it with a new object ID. Parceling writes the
 * superclass fields first and then the image type, and the Parcel constructor reads them back in
 * the same order.
 */
package jp.quatenex.cafe.android.obs.service;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.obs.OBSServiceType;
import jp.quatenex.cafe.android.obs.net.OBSRequest;
import jp.quatenex.common.android.image.helper.ImageUrlBuilder;
import jp.quatenex.common.android.image.helper.UploadImageType;

/**
 * Upload request for the cafe service. Parceling is handled by OBSRequest, plus the image type,
 * through the Parcel constructor and writeToParcel.
 */
public class CafeOBSUploadRequest extends OBSRequest implements Parcelable {
	
    /**
     * Delegates to the Parcel constructor, so that constructor's read order must mirror
     * writeToParcel.
     */
    public static final Parcelable.Creator<CafeOBSUploadRequest> CREATOR =
        new Parcelable.Creator<CafeOBSUploadRequest>() {
            public CafeOBSUploadRequest createFromParcel(Parcel in) {
                return new CafeOBSUploadRequest(in);
            }

            public CafeOBSUploadRequest[] newArray(int size) {
                return new CafeOBSUploadRequest[size];
            }
        };

	
	/**
	 * Fixes the service type to CAFE; createUploadRequest builds every instance through here.
	 */
	private CafeOBSUploadRequest() {
	    super(OBSServiceType.CAFE);
    }
	
	public CafeOBSUploadRequest(OBSServiceType obsServiceType) {
		super(obsServiceType);
	}
	
    private UploadImageType uploadImageType;
    
    /**
     * Both URLs are computed from uploadImageType, and flags is set to 1 for every request built
     * here.
     */
    public static final CafeOBSUploadRequest createUploadRequest(MediaType mediaType, String localPath, String objectId, UploadImageType uploadImageType) {
    	CafeOBSUploadRequest request =  new CafeOBSUploadRequest();
    	request.uploadImageType = uploadImageType;
    	request.targetUrl = ImageUrlBuilder.buildUpload(uploadImageType);
    	request.objectInfoUrl = ImageUrlBuilder.buildObjectInfo(uploadImageType);
    	request.objectId = objectId;
    	request.contentType = mediaType;
    	request.localPath = localPath;
    	request.flags = 1;
		
    	return request;
    }

    /** save object to parcel */
    public void writeToParcel(Parcel out, int flags) {
    	super.writeToParcel(out, flags);
    	// Must be written after the superclass fields, because the Parcel constructor reads it
    	// only after super(in).
    	out.writeValue(uploadImageType);
    }
    
    public CafeOBSUploadRequest(Parcel in) {
        super(in);
        uploadImageType = (UploadImageType) in.readValue(CafeOBSUploadRequest.class.getClassLoader());
    }

	@Override
	public OBSRequest cloneUploadRequestWithNewObjectId(String newObjectId) {
		// Goes through the factory, so the copy gets the CAFE service type, freshly computed URLs
		// and flags set to 1, whatever this instance held.
		CafeOBSUploadRequest request = CafeOBSUploadRequest.createUploadRequest(this.contentType, 
				this.localPath, newObjectId, this.uploadImageType);
		return request;
	}
}

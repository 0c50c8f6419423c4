/*
 * Holds, for each media kind that can be captured, the values a capture request needs. These are
 * the MIME filter, the MediaStore capture intent action, the description and title keys, the
 * MediaStore content URI and a request code.
 */
package jp.quatenex.cafe.android.activity.post;

import android.net.Uri;
import android.provider.MediaStore;

public enum MediaCaptureActionType {
    /**
     * UNDEFINED carries empty strings, a null content URI and request code 0, so anything reading
     * its URI from getContentUri must cope with null.
     */
    UNDEFINED("", "", "", "", null, 0),
    IMAGE("image/*", MediaStore.ACTION_IMAGE_CAPTURE, "description", "title", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1025),
    VIDEO("video/*", MediaStore.ACTION_VIDEO_CAPTURE, "description", "title", MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1027);
    
    private final String mimeType;
    private final String actionType;
    private final String descriptionType;
    private final String titleType;
    private final Uri contentUri;
    /**
     * Filled from the constructor parameter menuId. IMAGE stores 1025 and VIDEO stores 1027, so
     * the two kinds never share a request code.
     */
    private final int requestCode;
    
    /**
     * 生成時の生成子
     * @param mimeType
     * @param actionType
     * @param descriptionType
     * @param titleType
     */
    MediaCaptureActionType(String mimeType, String actionType, String descriptionType, String titleType, Uri contentUri, int menuId) {
        this.mimeType = mimeType;
        this.actionType = actionType;
        this.descriptionType = descriptionType;
        this.titleType = titleType;
        this.contentUri = contentUri;
        this.requestCode = menuId;
    }
    
    /**
     * @return mimeType
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * @return actionType
     */
    public String getActionType() {
        return actionType;
    }

    /**
     * @return descriptionType
     */
    public String getDescriptionType() {
        return descriptionType;
    }

    /**
     * @return requestCode
     */
    public int getRequestCode() {
        return requestCode;
    }

    /**
     * @return contentUri
     */
    public Uri getContentUri() {
        return contentUri;
    }

    /**
     * @return titleType
     */
    public String getTitleType() {
        return titleType;
    }
}

package jp.quatenex.android.artist.ygfamily.settings.profile;

/**
 * The three request codes must stay distinct so onActivityResult can tell the album, camera and
 * crop results apart.
 */
public class ProfileConstant {

    public static final int RESULT_CODE_FOR_SELECTION_IMAGE = 0;
    public static final int RESULT_CODE_FOR_TAKING_PIC = 1;
    public static final int RESULT_CODE_FOR_CROP_IMAGE = 2;
    
    /**
     * 3145728 bytes is 3 × 1024 × 1024. Uploaded images must be smaller than this.
     */
    public static final long PROFILE_IMG_LIMIT_SIZE = 3145728;
    
    public static final String PROFILE_IMAGE_PROXY_INFO = "/c.72x72";
    public static final int PROFILE_IMAGE_CROP_WIDTH = 640;
    public static final int PROFILE_IMAGE_CROP_HEIGHT = 640;
    
    public static final String PROFILE_UPLOAD_IMAGE_API = "%s/upload/profile";
    public static final String PROFILE_GET_OR_UPDATE_API = "%s/user/%s";
}

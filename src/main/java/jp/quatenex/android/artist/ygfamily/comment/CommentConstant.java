/*
 * Holds shared constants for comment and like requests: request and result codes, Intent extra
 * keys, URL templates filled with String.format, page sizes and pixel sizes. All values are fixed;
 * PROFILE_IMAGE_PROXY_INFO is built from PROFILE_IMAGE_OBS_INFO.
 */
package jp.quatenex.android.artist.ygfamily.comment;

public class CommentConstant {
	public static final int LOGIN_REQUEST_CODE = 700;
	public static final int POST_COMMENT_REQUEST_CODE = 701;
	
	public static final String PARENT_POST_ID_INTENT_KEY = "parentPostId";
	
	public static final String IS_LIKED_INTENT_KEY = "isLiked";
	public static final String LIKE_COUNT_INTENT_KEY = "likeCount";
	public static final String COMMENT_COUNT_INTENT_KEY = "commentCount";
	public static final String ID_INTENT_KEY = "id";
	public static final String COMMENT_LIKE_TYPE_INTENT_KEY = "type";
	public static final String POST_ID_INTENT_KEY = "postId";
	public static final String POST_MODEL_CLASS_NAME_INTENT_KEY = "commentLikePostModelClassName";
	public static final String NSTAT_ID_INTENT_KEY = "nstatId";
	
	public static final String POST_REQUEST_CODE_KEY = "requestCode";
	public static final String POST_RESULT_CODE_KEY = "resultCode";
	
	public static final int POST_INFO_REQUEST_MSG = 100;
	public static final int POST_MSG = 0;
	
	public static final int POST_SUCCESSFUL_CODE = 1;
	public static final int DELETE_SUCCESSFUL_CODE = 2;

	/**
	 * Takes two %s arguments; fetchSize and replyCount are literal 20s that do not follow
	 * COMMENT_LIST_COUNT or COMMENT_REPLY_COUNT, so a page-size change must edit both places.
	 */
	public static final String COMMENT_LIST_API = "%s/%s/comments?fetchSize=20&replyCount=20";
	/**
	 * The cursor returned with a previous page fills the third %s to continue the same list.
	 */
	public static final String COMMENT_LIST_MORE_API = "%s/%s/comments?cursor=%s&fetchSize=20&replyCount=20";
	public static final String COMMENT_REPLIES_API = "%s/%s/replies?cursor=%s&fetchSize=20";
	/**
	 * Unlike the comment templates, the page size here is a %d argument the caller supplies.
	 */
	public static final String LIKE_LIST_API = "%s/%s/likes?fetchSize=%d";
	public static final String LIKE_LIST_MORE_API = "%s/%s/likes?cursor=%s&fetchSize=%d";
	
	public static final String LIKE_POST_API = "%s/%s/like";
	/**
	 * Refers to the same string as LIKE_POST_API, so both build identical URLs.
	 */
	public static final String LIKE_DELETE_API = LIKE_POST_API;
	public static final String COMMENT_POST_API = "%s/comment";
	public static final String COMMENT_DELETE_API = "%s/comment/%s";
	public static final String COMMENT_REPLY_POST_API = "%s/reply";
	public static final String COMMENT_REPLY_DELETE_API = "%s/reply/%s";

	public static final int COMMENT_LIST_COUNT = 20;
	public static final int COMMENT_REPLY_COUNT = 20;
	
	public static final int NO_DATA_HEIGHT = 150;
	public static final int LIST_HEIGHT_FOR_MUSIC_PLAYER = 100;
	public static final int PROFILE_IMAGE_ROUNDING_SIZE = 8;
	
	public static final String PROFILE_IMAGE_OBS_INFO = "c.45x45";
	public static final String PROFILE_IMAGE_PROXY_INFO = "/" + PROFILE_IMAGE_OBS_INFO;
}

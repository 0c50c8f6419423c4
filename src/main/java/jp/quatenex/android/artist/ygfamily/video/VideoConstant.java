/*
 * Holds four string key constants: the two boolean keys carry no comment, and the other two mark a
 * post id and a URL; the class is final and has no other members.
 */
package jp.quatenex.android.artist.ygfamily.video;

public final class VideoConstant {
    public static final String EXTRA_BOOLEAN_AUTOSHOW = "VIDEO_AUTOSHOW";
    public static final String EXTRA_BOOLEAN_AUTOSHOW_FIRSTTIME = "VIDEO_AUTOSHOW_FIRSTTIME";
    // 표시할 영상의 PostId
    public static final String EXTRA_STR_POST_ID = "VIDEO_POST_ID";
    // 표시할 영상의 URL
    public static final String EXTRA_STR_URL = "VIDEO_URL";
}

/*
 * Maps service result codes to string resources for alerts. byCode scans the values in order and
 * falls back to UNDEFINED for any unlisted code.
 */
package jp.quatenex.cafe.android.video;

import android.content.Context;

import jp.quatenex.cafe.R;

public enum VideoErrorCodes {

    FILE_NOT_FOUND(308, R.string.msg_video_not_found),
    /**
     * Codes 1, 2 and 4 all show the same still-encoding message.
     */
    ENCODE_BEFORE(1, R.string.g4_msg_video_encoding_ing),
    ENCODE_ING(2, R.string.g4_msg_video_encoding_ing),
    ENCODE_COMPLETE(4, R.string.g4_msg_video_encoding_ing),
    UNDEFINED(0, R.string.b2_err_temporary_problem_occured);

    private final int code;
    private final int resourceId;

    private VideoErrorCodes(int code, int resourceId) {
        this.code = code;
        this.resourceId = resourceId;
    }

    public static VideoErrorCodes byCode(int code) {
        for (VideoErrorCodes e : VideoErrorCodes.values()) {
            if (e.getCode() == code) {
                return e;
            }
        }
        // So byCode never returns null.
        return UNDEFINED;
    }

    /**
     * Resolves the code, then loads its message text from the given Context.
     */
    public static String getErrorString(Context context, int code) {
        return VideoErrorCodes.byCode(code).getErrorString(context);
    }

    public String getErrorString(Context context) {
        return context.getString(resourceId);
    }

    public int getCode() {
        return code;
    }

    public int getResourceId() {
        return resourceId;
    }
}

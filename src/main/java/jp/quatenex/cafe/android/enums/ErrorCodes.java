/*
 * Maps numeric error codes from the server to string resources for display. Each constant pairs a
 * code with a resource id. byCode scans the constants for a matching code and falls back to
 * UNDEFINED, and getErrorString resolves the resource through an Android Context. Many codes share
 * one message, notably the generic temporary-problem string used for HTTP 5xx, missing cafes,
 * notifications and the search error.
 */
package jp.quatenex.cafe.android.enums;

import android.content.Context;

import jp.quatenex.cafe.R;

public enum ErrorCodes {
    AUTHORISATION_NO_READ_PRIVILEGES(60101, R.string.err_authorisation_no_privileges),
    AUTHORISATION_NO_WRITE_PRIVILEGES(60102, R.string.err_authorisation_no_privileges),
    AUTHORISATION_NO_COMMENT_PRIVILEGES(60103, R.string.err_authorisation_no_privileges),
    AUTHORISATION_NO_DELETE_PRIVILEGES(60104, R.string.err_authorisation_no_privileges),
    AUTHORISATION_NO_PRIVILEGES(60105, R.string.err_authorisation_no_privileges),

    BOARD_MORE_THAN_20(40103, R.string.l4_err_board_more_than_20),
    BOARD_NO_PRIVATE_DEFAULT_BOARD(40107, R.string.err_board_no_private_default_board),
    BOARD_NAME_MUST_BE_UNIQUE(40413, R.string.l1_err_board_must_be_unique_name),

    BOARD_UNABLE_TO_DELETE_HAS_POST(40408, R.string.l6_err_board_cannot_delete_child_posts),
    BOARD_UNABLE_TO_DELETE_LAST_BOARD(40409, R.string.l7_err_board_at_least_one_board),
    BOARD_UNABLE_TO_MODIFY_WRITE_AUTH(40410, R.string.err_board_write_authorisation_required),

    CAFE_NO_CAFE_NAME(30100, R.string.err_cafe_no_cafe_name),
    CAFE_NAME_LONGER_THAN_25(30101, R.string.err_cafe_name_longer_than_25),
    CAFE_NAME_NOT_ALLOWED_CHARACTER(30103, R.string.h3_err_cafe_name_not_allowed_character),
    CAFE_NAME_ALREADY_EXIST(30102, R.string.h2_err_cafe_name_already_exist),
    CAFE_DESCRIPTION_LONGER_THAN_1000(30130, R.string.err_cafe_description_longer_than_1000),

    CAFE_NOT_EXIST(30404, R.string.b2_err_temporary_problem_occured),
    CAFE_DELETED(30405, R.string.b2_err_temporary_problem_occured),

    COMMENT_UNABLE_TO_REPLY_DELTETED_COMMENT(80102, R.string.f22_err_comment_unable_to_reply_deleted_comment),
    COMMENT_EXCEED_MAXIMUM_REPLY_COUNT(80105, R.string.b2_err_temporary_problem_occured),
    COMMENT_ALREADY_DELETED(80403, R.string.err_comment_deleted),
    COMMENT_NOT_EXIST(80404, R.string.err_comment_not_exist),
    COMMENT_LONGER_THAN_1000(81404, R.string.err_comment_longer_than_1000),

    /**
     * HTTP status codes 500 to 504 sit beside the application's own longer codes, so a raw HTTP
     * status passed to byCode also resolves to the generic temporary-problem message.
     */
    HTTP_INTERNAL_SERVER_ERROR(500, R.string.b2_err_temporary_problem_occured), HTTP_NOT_IMPLEMENTED(501,
                R.string.b2_err_temporary_problem_occured), HTTP_BAD_GATEWAY(502,
                            R.string.b2_err_temporary_problem_occured), HTTP_SERVICE_UNAVAILABLE(503,
                                        R.string.b2_err_temporary_problem_occured), HTTP_GATEWAY_TIMEOUT(504,
                                                    R.string.b2_err_temporary_problem_occured),

    LIKE_NOT_EXIST(150404, R.string.err_like_not_exist),
    LIKE_ALREADY_LIKED(150405, R.string.err_like_already_liked),

    MEDIA_VIDEO_ENCODE_IN_PROGRESS(50107, R.string.g4_msg_video_encoding_ing),

    MEMBERSHIP_NOT_A_MEMBER_90104(90104, R.string.a5_err_membership_not_a_member_user),
    MEMBERSHIP_NOT_A_MEMBER_USER(90400, R.string.a5_err_membership_not_a_member_user),
    MEMBERSHIP_CAFE_HAS_MEMBERS(90401, R.string.c4_err_membership_cafe_has_members),
    MEMBERSHIP_BLOCKED_MEMBER(90107, R.string.a3_err_membership_blocked_member),
    MEMBERSHIP_ALREADY_BLOCKED(90407, R.string.j5_err_membership_already_blocked),
    MEMBERSHIP_NOT_VALID_JOIN_TO_PRIVATE_CAFE(90109, R.string.c3_err_membership_not_valid_join_to_private_cafe),
    MEMBERSHIP_INVALID_INVITATION_KEY(110105, R.string.c2_err_membership_invalid_invitation_key),
    MEMBERSHIP_OWNER_CANNOT_BANNED(90110, R.string.j4_err_membership_owner_cannot_banned),

    JOIN_ALREADY_REQUESTED(180104, R.string.c5_err_join_already_approval_requested),
    JOIN_MANGER_NOT_EXIST(180106, R.string.c9_err_join_manager_not_exist),

    NOTIFICATION_NOT_EXIST(100404, R.string.b2_err_temporary_problem_occured),

    POST_NOT_EXIST(20404, R.string.f21_err_post_not_exist),

    SEARCH_INTERNAL_ERROR(800, R.string.b2_err_temporary_problem_occured),

    USER_NOT_EXIST(70404, R.string.j3_err_user_not_exist),

    BLACKLIST_ALREADY_BLOCKED(70103, R.string.j5_err_membership_already_blocked),
    BLACKLIST_BLACKLIST_SIZE_OVER(70102, R.string.err_blacklist_size_over),
    BLACKLIST_SELF_BLOCK(70105, R.string.k4_err_owner_cannot_blocked),

    /**
     * These four carry 0 rather than a string resource id, so they are told apart by code only and
     * getErrorString has no message resource to resolve for them.
     */
    LINE_CONNECTION_ALREADY_EXISTS(200104, 0),
    ACCOUNT_INVALID_LINE_TOKEN(200103, 0),
    LINE_CONNECTION_NOT_EXISTS(200102, 0),
    USER_LINE_CONFIGURATION_FALSE(200101, 0),

    /**
     * UNDEFINED is the fallback for unknown codes, and its own code 0 also maps back to it through
     * byCode.
     */
    UNDEFINED(0, R.string.b2_err_temporary_problem_occured);

    /**
     * Numeric code as sent by the server; byCode matches on it exactly.
     */
    private final int code;
    /**
     * Android string resource id read by getErrorString; 0 for the LINE entries.
     */
    private final int resourceId;

    private ErrorCodes(int code, int id) {
        this.code = code;
        resourceId = id;
    }

    /**
     * Linear scan over values() that returns the first constant whose code equals the argument.
     * For example, byCode(40409) gives BOARD_UNABLE_TO_DELETE_LAST_BOARD, while an unlisted code
     * such as 12345 gives UNDEFINED, so callers never get null.
     */
    public static ErrorCodes byCode(int code) {
        for (ErrorCodes constant: ErrorCodes.values()) {
            if(constant.getCode() == code) {
                return constant;
            }
        }

        return UNDEFINED;
    }

    /**
     * Convenience for callers holding only the raw code: it finds the constant with byCode, then
     * its message, so an unknown code yields the generic temporary-problem text.
     */
    public static String getErrorString(Context context, int code){
        return byCode(code).getErrorString(context);
    }

    /**
     * Looks this constant's resource up through the given Context, so the text follows the
     * resources of the current configuration.
     */
    public String getErrorString(Context context){
        return context.getString(resourceId);
    }

    /**
     * @return the code
     */
    public int getCode() {
        return code;
    }
    /**
     * @return the resourceId
     */
    public int getResourceId() {
        return resourceId;
    }

}

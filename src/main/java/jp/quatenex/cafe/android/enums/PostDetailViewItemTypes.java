/*
 * Enumerates the kinds of rows shown in a post detail view, each tagged with a distinct integer
 * from 1 to 16 that fromTypeCode maps back to the constant.
 */
package jp.quatenex.cafe.android.enums;

public enum PostDetailViewItemTypes {
    CONTENT_TOP_CONTENT(1),
    CONTENT_MIDDLE_MEDIA_CONTENT(2),
    CONTENT_BOTTOM_BORDER(3),
    LIKE_USER_PORTRAITS(4),

    SEE_MORE_COMMENT(5),
    COMMENT_OR_REPLY(6),
    SEE_MORE_REPLY(7),
    SEE_MORE_FOOTER(8),

    SEE_MORE_MESSAGE(9),
    MESSAGE_THREAD(10),
    MESSAGE_THREAD_STATUS(11),
    MESSAGE_THREAD_RELOAD(12),
    SEE_MORE_MESSAGE_REPLY(13),

    LOADING_FOOTER(14),
    MESSAGE_THREAD_LOADING(15),

    UNDEFINED(16);

    private final int typeCode;

    private PostDetailViewItemTypes(int typeCode){
        this.typeCode = typeCode;
    }

    /**
     * @return the typeCode
     */
    public int getTypeCode() {
        return typeCode;
    }

    /**
     * Returns UNDEFINED for any code outside 1 to 15; since UNDEFINED's own code is 16,
     * fromTypeCode(16) also returns it.
     */
    public static final PostDetailViewItemTypes fromTypeCode(int typeCode){
        for (PostDetailViewItemTypes constant: values()) {
            if(constant.typeCode == typeCode) {
                return constant;
            }
        }
        return UNDEFINED;
    }
}

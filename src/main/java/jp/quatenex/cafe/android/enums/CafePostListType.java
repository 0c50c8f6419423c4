/*
 * Kinds of post lists with the lowercase string passed between screens, parsed back by fromType.
 */
package jp.quatenex.cafe.android.enums;

/**
 * 投稿リストの種類 (Intent extra "postListType")
 */
public enum CafePostListType {

    CAFE("cafe"),
    MESSAGE("message"),
    STAFF("staff");

    private final String type;

    private CafePostListType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * A null or unknown type gives CAFE.
     */
    public static CafePostListType fromType(String type) {
        for (CafePostListType constant: values()) {
            // Case-sensitive: "staff" gives STAFF, while "STAFF", "" or null give CAFE.
            if(constant.type.equals(type)) {
                return constant;
            }
        }
        return CAFE;
    }
}

/*
 * Maps membership states to their string codes, with byCode doing an exact, case-sensitive lookup
 * that falls back to NONE for unknown or null input.
 */
package jp.quatenex.cafe.android.enums;

/**
 * メンバーシップ種類
 */
public enum MembershipType {
    NONE("NONE"),
    BLOCKED("BLOCK"),
    MEMBER("MEMBER"),
    OWNER("OWNER");

    private String code;

    private MembershipType(String code) {
        this.code = code;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * BLOCKED's code is "BLOCK", so byCode("BLOCKED") returns NONE.
     */
    public static MembershipType byCode(String code) {
        for (MembershipType constant: values()) {
            if(constant.getCode().equals(code)) {
                return constant;
            }
        }
        return NONE;
    }
}

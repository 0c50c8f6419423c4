/*
 * Maps a user's activity kinds to the strings POST, COMMENT and LIKE; fromValue matches
 * case-sensitively, so "post", null or unknown values give UNDEFINED.
 */
package jp.quatenex.cafe.android.enums;

public enum UserActivityType implements EnumHasValueAsString {

    POST("POST"),
    COMMENT("COMMENT"),
    LIKE("LIKE"),
    UNDEFINED("");

    private final String type;

    private UserActivityType(String type) {
        this.type = type;
    }

    public String getValue() {
        return type;
    }

    public static UserActivityType fromValue(String code) {
        for (UserActivityType constant: UserActivityType.values()) {
            if(constant.getValue().equals(code)) {
                return constant;
            }
        }

        return UNDEFINED;
    }

}

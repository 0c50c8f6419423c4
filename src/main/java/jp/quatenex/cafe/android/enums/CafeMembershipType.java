/*
 * Membership search targets; each code equals its constant name, and there is no parse method.
 */
package jp.quatenex.cafe.android.enums;

/**
 * メンバー検索の対象 (クエリ cafeMembershipType)。コードは MembershipType と同じ。
 */
public enum CafeMembershipType {
    MEMBER("MEMBER"),
    BLOCK("BLOCK");

    private final String code;

    private CafeMembershipType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

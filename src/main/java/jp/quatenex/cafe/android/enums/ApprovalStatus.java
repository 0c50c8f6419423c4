/*
 * Membership approval states with a one-letter code; byName looks one up by constant name.
 */
package jp.quatenex.cafe.android.enums;

/**
 * 加入承認の状態。サーバーは名前を送り、パスには一文字のコードを使う。
 */
public enum ApprovalStatus {
    APPROVED("A"),
    REJECT("R"),
    WAIT("W");

    private final String code;

    private ApprovalStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * An unknown or null name gives WAIT.
     */
    public static ApprovalStatus byName(String name) {
        for (ApprovalStatus constant: values()) {
            // Matches the name, not the code, so "APPROVED" gives APPROVED while "A" gives WAIT.
            if(constant.name().equals(name)) {
                return constant;
            }
        }
        return WAIT;
    }
}

/*
 * Holds an operation's result code and message, starting as SUCCESS with an empty message.
 * toString joins the two with no separator.
 */
package jp.quatenex.common.android.popupnotice;

public class PopupNoticeResult {
    public ResultCode code = ResultCode.SUCCESS;
    public String message = "";

    @Override
    public String toString() {
        return code + message;
    }

    public enum ResultCode {
        SUCCESS,
        FAIL_NETWORK,
        FAIL_SERVER_ERROR,
        FAIL_ETC
    }
}

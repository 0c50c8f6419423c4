package jp.quatenex.common.android.versioninfo.data;

public class ResponseStatus {
    public enum ResultCode {
        SUCCESS,
        FAIL_NETWORK, // network error
        FAIL_SERVER_ERROR, // server responsed error message or xml parse error of response.
        FAIL_ETC // unknown error.
    }

    /**
     * Starts as SUCCESS; only failing steps overwrite code and message.
     */
    public ResultCode code = ResultCode.SUCCESS;
    public String message = "";

    @Override
    public String toString() {
        return code + " " + message;
    }
}

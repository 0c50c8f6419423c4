/*
 * Wraps one UploadInfoResult, read only through getResult.
 */
package jp.quatenex.android.artist.ygfamily.model.cafe;

public class UploadInfo {
    private UploadInfoResult result;
    
    public UploadInfoResult getResult() {
        return result;
    }
}

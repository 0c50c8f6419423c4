/*
 * Response wrapper adding an AuthInfoResult, read through getResult, to the inherited Posts
 * fields.
 */
package jp.quatenex.android.artist.ygfamily.model.auth;

import jp.quatenex.android.artist.ygfamily.model.Posts;

public class AuthInfo extends Posts {
    
    private AuthInfoResult result;

    public AuthInfoResult getResult() {
        return result;
    }
}

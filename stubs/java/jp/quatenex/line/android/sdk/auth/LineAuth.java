// Stand-in for the LINE sign-in SDK (jp.quatenex.line.android.sdk.auth.LineAuth): the result of a LINE sign-in, the
// user's mid and access token. Serializable so it can travel as an intent extra.
package jp.quatenex.line.android.sdk.auth;

import java.io.Serializable;

public class LineAuth implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String mid, accessToken;

    public LineAuth(String mid, String accessToken) {
        this.mid = mid;
        this.accessToken = accessToken;
    }

    public String getMid() { return mid; }

    public String getAccessToken() { return accessToken; }
}

// Stand-in for the LINE sign-in SDK (jp.quatenex.line.android.sdk.auth.LoginListener): the outcome of a LINE sign-in.
package jp.quatenex.line.android.sdk.auth;

public interface LoginListener {
    void onSuccess(LineAuth lineAuth);

    void onFail(AuthException error);

    void onCancel();
}

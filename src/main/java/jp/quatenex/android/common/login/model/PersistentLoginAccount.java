/*
 * Holds one saved set of login credentials: an email and password, an OAuth or OpenID token, or a
 * LINE mid. It reads and writes them in the loginAccount shared preferences, each value encrypted
 * with HandyCrypto under a fixed seed. isValid accepts the object when any one of the four
 * credential kinds is complete.
 */
package jp.quatenex.android.common.login.model;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quatenex.android.common.login.sns.OAuthType;
import jp.quatenex.android.common.login.util.HandyCrypto;
import jp.quatenex.android.commons.lang.StringUtils;

/**
 * 별도 연동 없이 온전히 모듈 자체의 책임으로 네이버 아이디/비밀번호 등의 계정 정보를 persistent하게 보관하고 load할 수 있는 클래스<br />
 */
public class PersistentLoginAccount extends MyInfo {
    private static final String PREFS_LOGIN_ACCOUNT = "loginAccount";

    private static final String PREF_EMAIL = "email";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_OAUTH_TYPE = "oauthType";
    private static final String PREF_ACCESS_TOKEN = "accessToken";
    private static final String PREF_TOKEN_SECRET = "tokenSecret";
    private static final String PREF_OPEN_ID = "openId";
    private static final String PREF_MID = "mid";

    /**
     * 저장 값 암호화에 사용하는 seed
     */
    static final String SEED = "YOUR_CRYPTO_SEED";

    public String password;
    public String oauthType;

    private Context context;

    public PersistentLoginAccount(Context context) {
        this.context = context;
    }

    /**
     * Logical OR of the four checks; for example, a blank password still counts as valid when
     * oauthType is an OAuth code and an access token is present.
     */
    public boolean isValid() {
        return isValidNaverLoginInfo() || isValidOauthLoginInfo() || isValidOpenIdInfo() || isVaildLineInfo();
    }

    public boolean isValidNaverLoginInfo() {
        return (!StringUtils.isBlank(email) && !StringUtils.isBlank(password));
    }

    public boolean isValidOauthLoginInfo() {
        return (!StringUtils.isBlank(oauthType) && !StringUtils.isBlank(accessToken) && OAuthType.isOAuthCode(oauthType));
    }

    public boolean isValidOpenIdInfo() {
        return (!StringUtils.isBlank(oauthType) && !StringUtils.isBlank(openId) && !StringUtils.isBlank(accessToken) && OAuthType
                .isOpenIdCode(oauthType));
    }
    
    /**
     * Requires only a mid and an oauthType resolving to LINE; no token is needed.
     */
    public boolean isVaildLineInfo() {
        return (!StringUtils.isBlank(mid) && (OAuthType.get(oauthType) == OAuthType.LINE));

    }
    public void load() {
        // MODE_MULTI_PROCESS makes the file be reread, so values written by another process are
        // seen; a missing key is read as null and that null is what decrypt receives.
        SharedPreferences preferences = context.getSharedPreferences(PREFS_LOGIN_ACCOUNT, Context.MODE_MULTI_PROCESS);

        email = HandyCrypto.decrypt(SEED, preferences.getString(PREF_EMAIL, null));
        password = HandyCrypto.decrypt(SEED, preferences.getString(PREF_PASSWORD, null));

        oauthType = HandyCrypto.decrypt(SEED, preferences.getString(PREF_OAUTH_TYPE, null));
        accessToken = HandyCrypto.decrypt(SEED, preferences.getString(PREF_ACCESS_TOKEN, null));
        tokenSecret = HandyCrypto.decrypt(SEED, preferences.getString(PREF_TOKEN_SECRET, null));
        openId = HandyCrypto.decrypt(SEED, preferences.getString(PREF_OPEN_ID, null));
        mid = HandyCrypto.decrypt(SEED, preferences.getString(PREF_MID, null));
    }

    public void save() {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_LOGIN_ACCOUNT, Context.MODE_MULTI_PROCESS).edit();

        editor.putString(PREF_EMAIL, HandyCrypto.encrypt(SEED, email));
        editor.putString(PREF_PASSWORD, HandyCrypto.encrypt(SEED, password));

        editor.putString(PREF_OAUTH_TYPE, HandyCrypto.encrypt(SEED, oauthType));
        editor.putString(PREF_ACCESS_TOKEN, HandyCrypto.encrypt(SEED, accessToken));
        editor.putString(PREF_TOKEN_SECRET, HandyCrypto.encrypt(SEED, tokenSecret));
        editor.putString(PREF_OPEN_ID, HandyCrypto.encrypt(SEED, openId));
        editor.putString(PREF_MID, HandyCrypto.encrypt(SEED, mid));

        // commit writes synchronously, so save blocks until the preferences are written.
        editor.commit();
    }

    public void clear() {
        email = null;
        password = null;
        oauthType = null;
        accessToken = null;
        tokenSecret = null;
        openId = null;
        mid = null;
        // Writes the nulled fields back, overwriting every stored credential.
        save();
    }

    /**
     * Reloads first so the stored email survives; every other credential is nulled and saved.
     */
    public void clearPassword() {
        load();

        password = null;
        oauthType = null;
        accessToken = null;
        tokenSecret = null;
        openId = null;
        mid = null;
        save();
    }
}

/*
 * Stores the user's own profile (email, nickname, device email and LINE mid) in the myAccount
 * shared preferences, each value encrypted with HandyCrypto under a fixed seed. load, save and
 * clear work on those four fields as a set.
 */
package jp.quatenex.android.common.login.model;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quatenex.android.common.login.util.HandyCrypto;

/**
 * 별도 연동 없이 온전히 모듈 자체의 책임으로 유저 이메일/닉네임 등의 정보를 persistent하게 보관하고 load할 수 있는 클래스
 */
public class PersistentMyAccountInfo extends MyInfo {
    private static final String PREFS_MY_ACCOUNT = "myAccount";

    private static final String PREF_EMAIL = "email";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_NICKNAME = "nickname";
    private static final String PREF_DEVICE_EMAIL = "device_email";
    private static final String PREF_MID = "mid";
    
    /**
     * 저장 값 암호화에 사용하는 seed
     */
    static final String SEED = "YOUR_CRYPTO_SEED";

    private Context context;

    public PersistentMyAccountInfo(Context context) {
        this.context = context;
    }

    public void load() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_MY_ACCOUNT, Context.MODE_MULTI_PROCESS);

        email = HandyCrypto.decrypt(SEED, sharedPreferences.getString(PREF_EMAIL, null));
        
        nickname = HandyCrypto.decrypt(SEED, sharedPreferences.getString(PREF_NICKNAME, null));

        // fall back to the value stored under the "password" key
        nickname = nickname == null ? HandyCrypto.decrypt(SEED, sharedPreferences.getString(PREF_PASSWORD, null)) : nickname;

        deviceEmail = HandyCrypto.decrypt(SEED, sharedPreferences.getString(PREF_DEVICE_EMAIL, null));
        
        mid = HandyCrypto.decrypt(SEED, sharedPreferences.getString(PREF_MID, null));
    }

    public void save() {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_MY_ACCOUNT, Context.MODE_MULTI_PROCESS).edit();

        editor.putString(PREF_EMAIL, HandyCrypto.encrypt(SEED, email));
        
        // Only the nickname key is written here, never the password key, so the password key is
        // read only as load's fallback.
        editor.putString(PREF_NICKNAME, HandyCrypto.encrypt(SEED, nickname));
        
        editor.putString(PREF_DEVICE_EMAIL, HandyCrypto.encrypt(SEED, deviceEmail));
        
        editor.putString(PREF_MID, HandyCrypto.encrypt(SEED, mid));

        editor.commit();
    }

    /**
     * Nulls and saves the four fields. The password key is left in place, and load still reads it
     * whenever the nickname decrypts to null.
     */
    public void clear() {
        email = null;
        nickname = null;
        deviceEmail = null;
        mid = null;
        save();
    }
}

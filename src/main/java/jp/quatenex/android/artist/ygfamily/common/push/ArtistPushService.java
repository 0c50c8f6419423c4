package jp.quatenex.android.artist.ygfamily.common.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.HttpType;
import jp.quatenex.android.artist.ygfamily.common.Utility;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.common.network.PostResultListener;
import jp.quatenex.android.artist.ygfamily.model.Push;
import jp.quatenex.android.artist.ygfamily.model.PushValidation;

public class ArtistPushService {
    private static final String TAG = "ArtistPushService";
    private static final String PUSH_APP_TYPE = "ygfamily".toUpperCase(Locale.ENGLISH);
    private static final String DEVICE_TOKEN = "registrationID";
    private Handler mHandler;
    private String mConvertedDeviceToken;
    private PostResultListener mListener;

    /**
     * When the server reports the stored token invalid, registration restarts through the system
     * push service with mRegisterListener, so the new token gets saved. A failed check is ignored
     * and the stored token is kept.
     */
    PostResultListener mValidationListener = new PostResultListener() {
        public void onSuccess(Object task) {
            PushValidation push = (PushValidation) task;
            if (!push.isValid()) {
                ExceptionHandler.printLog(TAG, "push is invalid", mDeviceToken);
                setListener(mRegisterListener);
                registerPushService();
            } else {
                ExceptionHandler.printLog(TAG, "push is valid", mDeviceToken);
            }
        }

        public void onFailure() {
        }
    };

    /**
     * mDeviceToken was already set by registerToServer before this runs. Success persists it and
     * refreshes its hash. mListener is cleared in both outcomes, so later server registrations
     * fall back to mHandler.
     */
    PostResultListener mRegisterListener = new PostResultListener() {
        public void onSuccess(Object task) {
            saveDeviceToken();
            mListener = null;
        }

        public void onFailure() {
            mListener = null;
        }
    };

    private String mDeviceToken;
    private String mUserHashOff;

    private static final String USER_PUSH_OFF = "userPushOff";
    private static final String PUSH_USER_ID = "push-sender@mail.example";
    private static final String PUSH_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    private static final String PUSH_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";

    /**
     * Runs once, on the first getInstance call. It loads the persisted token and opt-out flag and
     * precomputes the token hash used by needToUnregisterDeviceToken.
     */
    private ArtistPushService() {
        mDeviceToken = retrieveDeviceToken();
        mUserHashOff = retrieveUserPushOff();
        setConvertedDeviceToken();
    }

    public static ArtistPushService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Does nothing when Utility.handlePush() is false or the user opted out. An empty stored token
     * starts a fresh registration; any other token is sent to the server for validation.
     */
    public void mainPushCheck() {
        if (Utility.handlePush()) {
            if (hasUserPushOff() == false) {
                if ("".equals(mDeviceToken)) {
                    setListener(mRegisterListener);
                    registerPushService();
                } else
                    checkDeviceTokenSanity();
            }
        }
    }

    private void checkDeviceTokenSanity() {
        Class<?> myClass = PushValidation.class;
        String url = String.format(Locale.ENGLISH, "%s/push/setting/%s/%s", ArtistApplication
                .getInstance().getAPI("domain"), mDeviceToken, PUSH_APP_TYPE);
        NetworkThread npt = new NetworkThread(null, myClass, url);
        npt.setHttpType(HttpType.GET);
        npt.setPostResultListener(mValidationListener);
        NetworkThreadPoolExecutor.runTask(npt);
    }

    /**
     * Only the exact value "Y" means opted out; null or any other value counts as push on.
     */
    private static boolean hasUserPushOff() {
        String hasUserPushOff = ArtistApplication.getInstance().getDataFromPreferences(USER_PUSH_OFF);
        if ("Y".equals(hasUserPushOff)) {
            return true;
        } else {
            return false;
        }
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setListener(PostResultListener listener) {
        mListener = listener;
    }

    /**
     * The flag is persisted before the registration request, so it stays set even if registration
     * never completes.
     */
    public void pushOn(Handler handler) {
        mHandler = handler;
        saveUserPushOff("N");
        registerPushService();

    }

    public void pushOff(Handler handler) {
        mHandler = handler;
        saveUserPushOff("Y");
        unregisterPushService();
    }

    public static String retrieveDeviceToken() {
        return ArtistApplication.getInstance().getDataFromPreferences(DEVICE_TOKEN);
    }

    public void saveDeviceToken() {
        ArtistApplication.getInstance().setDataToPreferences(DEVICE_TOKEN, mDeviceToken);
        setConvertedDeviceToken();
    }

    public static String retrieveUserPushOff() {
        return ArtistApplication.getInstance().getDataFromPreferences(USER_PUSH_OFF);
    }

    public void saveUserPushOff(String userPushOff) {
        mUserHashOff = userPushOff;
        ArtistApplication.getInstance().setDataToPreferences(USER_PUSH_OFF, userPushOff);
    }

    /**
     * The "app" PendingIntent identifies this package to the C2DM registration service. The
     * resulting registration id arrives later by broadcast, not from this call.
     */
    private void registerPushService() {
        Context context = ArtistApplication.getInstance().getApplicationContext();
        Intent registrationIntent = new Intent(PUSH_REGISTER);
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        registrationIntent.putExtra("sender", PUSH_USER_ID);
        context.startService(registrationIntent);
    }

    private void unregisterPushService() {
        Context context = ArtistApplication.getInstance().getApplicationContext();
        Intent unregistrationIntent = new Intent(PUSH_UNREGISTER);
        unregistrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        context.startService(unregistrationIntent);

    }

    /**
     * Skipped until a device token has been stored.
     */
    public void registerLoginPushWhenLogin(PostResultListener listener) {
        ExceptionHandler.printLog(TAG, "registerLoginPushWhenLogin registrationId:" + mDeviceToken);
        if(!"".equals(mDeviceToken)) {
            registerToServer(mDeviceToken, listener);
        }
    }

    /**
     * Handle registration to the push server
     * 
     * @param registrationId the device token to register
     */
    void registerToServer(String registrationId, PostResultListener localListener) {
        // A null or empty id is ignored without touching mDeviceToken.
        if (registrationId != null) {
            if (registrationId.length() < 1) {
                return;
            }
        } else {
            return;
        }

        // The in-memory token is updated even when nobody can receive the result. It is persisted
        // only through saveDeviceToken.
        mDeviceToken = registrationId;
        if (mHandler == null && mListener == null && localListener == null) {
            return;
        }

        Map<String, Object> mapParam = new HashMap<String, Object>();
        Map<String, Object> cafeOnly = new HashMap<String, Object>();
        cafeOnly.put("id", ArtistApplication.getInstance().getAPI("cafeid"));
        mapParam.put("cafe", cafeOnly);
        mapParam.put("deviceToken", registrationId);
        ExceptionHandler.printLog(TAG, "registerToServer registrationId", registrationId);
        mapParam.put("pushAppType", PUSH_APP_TYPE);
        mapParam.put("pushType", "ALL");
        mapParam.put("deviceType", "ANDROID");

        Class<?> myClass = Push.class;
        String url = String.format(Locale.ENGLISH, "%s/push/setting", ArtistApplication
                .getInstance().getAPI("domain"));

        // Result receivers are tried in order: the call's own listener, then mListener, then
        // mHandler.
        NetworkThread npt = null;
        if (localListener != null) {
            npt = new NetworkThread(null, myClass, url);
            npt.setPostResultListener(localListener);
        } else if (mListener != null) {
            npt = new NetworkThread(null, myClass, url);
            npt.setPostResultListener(mListener);
        } else if (mHandler != null) {
            npt = new NetworkThread(mHandler, myClass, url);
        }

        if (npt != null) {
            npt.setJson(mapParam);
            npt.setHttpType(HttpType.POST);
            NetworkThreadPoolExecutor.runTask(npt);
        }
    }

    /**
     * Handle unregistration from the push server
     **/
    void unregisterFromServer() {
        unregisterFromServer(mDeviceToken, false);
    }

    /**
     * Handle unregistration from the push server
     **/
    void unregisterFromServer(String deviceToken, boolean isHash) {
        // A null or empty token sends nothing. isHash selects the deviceTokenHash path; both paths
        // carry cafeid and the app type.
        if (deviceToken == null || deviceToken.equals("")) {
            return;
        }

        String url = null;
        if (isHash) {
            url = String.format(Locale.ENGLISH, "%s/push/setting/deviceTokenHash/%s/%s/%s",
                    ArtistApplication.getInstance().getAPI("domain"),
                    ArtistApplication.getInstance().getAPI("cafeid"), deviceToken, PUSH_APP_TYPE);
        } else {
            url = String.format(Locale.ENGLISH, "%s/push/setting/%s/%s/%s",
                    ArtistApplication.getInstance().getAPI("domain"),
                    ArtistApplication.getInstance().getAPI("cafeid"), deviceToken, PUSH_APP_TYPE);
        }
        Class<?> myClass = Push.class;

        NetworkThread npt = new NetworkThread(mHandler, myClass, url);
        npt.setHttpType(HttpType.DELETE);
        NetworkThreadPoolExecutor.runTask(npt);
    }

    /**
     * Reports a registration error to the handler.
     * 
     * @param intent
     *            the intent for the registration update.
     */
    void showError(Intent intent) {
        if (mHandler != null) {
            // "ACCOUNT_MISSING" gets message 700 with no payload. Any other error gets 500, with
            // the error text in obj. Nothing is sent without a handler.
            if (intent.getStringExtra("error").equals("ACCOUNT_MISSING")) {
                Message msg = mHandler.obtainMessage(700);
                mHandler.sendMessage(msg);
            } else {
                Message msg = mHandler.obtainMessage(500);
                msg.obj = intent.getStringExtra("error");
                mHandler.sendMessage(msg);
            }
        }
    }

    boolean needToUnregisterDeviceToken(String deviceToken) {
        boolean needToUnregister = true;
        ExceptionHandler.printLog(TAG, deviceToken);
        // An opt-out wins regardless of the token.
        if ("Y".equals(mUserHashOff)) {
            ExceptionHandler.printLog(TAG, "unregister ", deviceToken);
            needToUnregister = true;
        } else if (deviceToken != null && deviceToken.equals(mConvertedDeviceToken) == false) {
            ExceptionHandler.printLog(TAG, "unregister ", deviceToken);
            needToUnregister = true;
        } else {
            ExceptionHandler.printLog(TAG, "convertedDeviceToken ", mConvertedDeviceToken, " deviceToken ",
                    deviceToken);
            needToUnregister = false;
        }
        return needToUnregister;
    }

    private void setConvertedDeviceToken() {
        // A null or empty token leaves the previous hash unchanged.
        if (mDeviceToken != null && !"".equals(mDeviceToken)) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(mDeviceToken.getBytes());

                // MD5 yields 16 bytes, which convertToHex turns into 32 lowercase hex characters.
                byte[] mdResult = md5.digest();
                md5.reset();
                mConvertedDeviceToken = convertToHex(mdResult);
            } catch (NoSuchAlgorithmException e) {
                ExceptionHandler.printException(TAG, e);
            }
        }
    }

    /**
     * Each byte becomes two characters, high nibble first. For example, byte 0x0A becomes "0a" and
     * byte -1 (0xFF) becomes "ff". The 0x0F masks drop sign extension.
     */
    private static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((halfbyte >= 0) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * The instance is created on first access to this holder class, and the JVM's class
     * initialization runs that only once.
     */
    static class SingletonHolder {
        static ArtistPushService INSTANCE = new ArtistPushService();
    }
}

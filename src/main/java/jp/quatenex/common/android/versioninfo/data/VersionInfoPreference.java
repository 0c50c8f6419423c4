/*
 * Stores and reads back the version check state in the app's default SharedPreferences, keeping a
 * separate copy for each locale. Each key is a fixed prefix with the Locale's toString appended,
 * so records fetched for different languages do not overwrite each other. setVersionInfo writes
 * the four fields of a VersionInfoImpl, and getVersionInfo rebuilds one from them.
 */
package jp.quatenex.common.android.versioninfo.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

public class VersionInfoPreference {

    public static void setLastCheckTime(Context context, Locale locale, long lastCheckTime) {
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // For Locale.JAPAN the key becomes "versioninfo.check.timeja_JP". A null locale appends
        // the text "null".
        editor.putLong(PREF_KEY_LAST_CHECK_TIME + locale, lastCheckTime);
        editor.commit();
    }

    public static void setVersionInfo(Context context, Locale locale, VersionInfoImpl versionInfoImpl) {
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_LATEAST_APP_VERSION_NAME + locale, versionInfoImpl.getVersionName());
        editor.putInt(PREF_KEY_LATEAST_APP_VERSION_CODE + locale, versionInfoImpl.getVersionCode());
        editor.putString(PREF_KEY_APP_ID + locale, versionInfoImpl.getAppId());
        editor.putString(PREF_KEY_UPDATE_MARKET_LINK + locale, versionInfoImpl.getMarketLink());
        // commit writes the four values in one synchronous step, so a reader never sees a record
        // from this method that is only partly updated.
        editor.commit();
    }

    public static long getLastCheckTime(Context context, Locale locale) {
        SharedPreferences pref = getPreferences(context);
        // Returns 0 when no check time has been stored for this locale.
        return pref.getLong(PREF_KEY_LAST_CHECK_TIME + locale, 0l);
    }

    public static VersionInfoImpl getVersionInfo(Context context, Locale locale) {
        VersionInfoImpl versionInfoImpl = null;
        SharedPreferences pref = getPreferences(context);
        // The version code decides whether a record exists. A missing key, or a stored
        // Integer.MIN_VALUE, returns null even if the string keys are present.
        int versionCode = pref.getInt(PREF_KEY_LATEAST_APP_VERSION_CODE + locale, Integer.MIN_VALUE);
        if (versionCode == Integer.MIN_VALUE) {
            versionInfoImpl = null;
        } else {
            versionInfoImpl = new VersionInfoImpl();
            versionInfoImpl.setAppId(pref.getString(PREF_KEY_APP_ID + locale, ""));
            versionInfoImpl.setVersionName(pref.getString(PREF_KEY_LATEAST_APP_VERSION_NAME + locale, ""));
            versionInfoImpl.setVersionCode(versionCode);
            versionInfoImpl.setMarketLink(pref.getString(PREF_KEY_UPDATE_MARKET_LINK + locale, ""));
        }
        return versionInfoImpl;
    }

    /**
     * Unlike getVersionInfo, the single-field getters return null (or Integer.MIN_VALUE for the
     * code) when a key is missing, not an empty string.
     */
    public static String getLateastVersionName(Context context, Locale locale) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(PREF_KEY_LATEAST_APP_VERSION_NAME + locale, null);
    }

    public static int getLateastVersionCode(Context context, Locale locale) {
        SharedPreferences pref = getPreferences(context);
        return pref.getInt(PREF_KEY_LATEAST_APP_VERSION_CODE + locale, Integer.MIN_VALUE);
    }

    public static String getAppId(Context context, Locale locale) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(PREF_KEY_APP_ID + locale, null);
    }

    public static String getUpdateMarketLink(Context context, Locale locale) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(PREF_KEY_UPDATE_MARKET_LINK + locale, null);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static final String PREF_KEY_LAST_CHECK_TIME = "versioninfo.check.time";
    private static final String PREF_KEY_LATEAST_APP_VERSION_NAME = "versioninfo.version.name";
    private static final String PREF_KEY_LATEAST_APP_VERSION_CODE = "versioninfo.version.code";
    private static final String PREF_KEY_APP_ID = "versioninfo.app.id";
    private static final String PREF_KEY_UPDATE_MARKET_LINK = "versioninfo.market.link";
}

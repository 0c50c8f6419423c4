/*
 * Reads and writes library settings in one private SharedPreferences file, through either the
 * caller's context or the one held by CafeContextKeeper. The user's MyInfoModel goes through a
 * Parcel. setMyInfoPref writes the model, marshals the bytes and stores them as Base64, and
 * getMyInfoPref reverses those steps. Both sides therefore depend on writeToParcel and the Parcel
 * constructor of MyInfoModel keeping the same field order. Writes use commit, which saves before
 * it returns.
 */
package jp.quatenex.cafe.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

import jp.quatenex.cafe.android.api.model.user.MyInfoModel;
import jp.quatenex.cafe.android.helper.CafeContextKeeper;

/**
 * Settings of the board library in the SharedPreferences file "cafe_pref". The signed-in user's
 * MyInfoModel is kept as its Parcel bytes (Base64).
 */
public class PreferenceUtils {
	private static final String PREF_NAME = "cafe_pref";
	private static final String KEY_MY_INFO = "myInfo";
	private static final String KEY_NOTIFICATION_LAST_ACCESSED = "notificationLastAccessed";
	private static final String KEY_MODIFY_SQUARE_LANGUAGE = "shouldModifySquareLanguageByServer";
	private static final String KEY_VIDEO_ALERT_SHOWN = "videoAlertHasShown";

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences getPref() {
		return getPref(CafeContextKeeper.getInstance().getContext());
	}

	/**
	 * Never null: nothing saved, or unreadable data, gives a new empty MyInfoModel.
	 */
	public static MyInfoModel getMyInfoPref(Context context) {
		String saved = getPref(context).getString(KEY_MY_INFO, null);
		if (saved != null) {
			Parcel parcel = Parcel.obtain();
			try {
				byte[] bytes = Base64.decode(saved, Base64.NO_WRAP);
				parcel.unmarshall(bytes, 0, bytes.length);
				// unmarshall leaves the position at the end of the data, so it is rewound before
				// MyInfoModel reads its fields.
				parcel.setDataPosition(0);
				return new MyInfoModel(parcel);
			} catch (RuntimeException e) {
				Logger.w("saved user info is unreadable: " + e);
			} finally {
				// The Parcel goes back to the pool on every path, including the return above.
				parcel.recycle();
			}
		}
		return new MyInfoModel();
	}

	public static void setMyInfoPref(Context context, MyInfoModel myInfo) {
		Parcel parcel = Parcel.obtain();
		try {
			myInfo.writeToParcel(parcel, 0);
			getPref(context).edit().putString(KEY_MY_INFO, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).commit();
		} finally {
			parcel.recycle();
		}
	}

	public static void setNotificationLastAccessedPref(Context context, long lastAccessed) {
		getPref(context).edit().putLong(KEY_NOTIFICATION_LAST_ACCESSED, lastAccessed).commit();
	}

	public static void setShouldModifySquareLanguageByServer(boolean should) {
		getPref().edit().putBoolean(KEY_MODIFY_SQUARE_LANGUAGE, should).commit();
	}

	public static boolean isVideoAlertHasShown() {
		return getPref().getBoolean(KEY_VIDEO_ALERT_SHOWN, false);
	}

	public static void setVideoAlertHasShown(boolean shown) {
		getPref().edit().putBoolean(KEY_VIDEO_ALERT_SHOWN, shown).commit();
	}
}

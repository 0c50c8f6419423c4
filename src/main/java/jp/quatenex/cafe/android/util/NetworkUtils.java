/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. isWifi
 * uses the context held by CafeContextKeeper, and the other methods use the caller's context.
 */
package jp.quatenex.cafe.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.quatenex.cafe.android.helper.CafeContextKeeper;

public class NetworkUtils {

	/**
	 * Connections the app talks over: Wi-Fi, mobile, WiMAX and ethernet.
	 */
	public static boolean isSupportedConnectionType(int type) {
		return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_MOBILE
				|| type == ConnectivityManager.TYPE_WIMAX || type == ConnectivityManager.TYPE_ETHERNET;
	}

	public static boolean isWifi() {
		NetworkInfo info = getActiveNetworkInfo(CafeContextKeeper.getInstance().getContext());
		// Needs both a connected state and the Wi-Fi type, so a network that is still connecting,
		// or a mobile one, gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network gives null, which both callers read
		// as offline.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}

package jp.quatenex.cafe.android.obs;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import jp.quatenex.cafe.android.helper.CafeContextKeeper;
import jp.quatenex.cafe.android.util.Logger;

/**
 * UniqueIdentifier for ObjectId
 */
public class OBSObjectIdFactory {

	/**
	 * Object Storage Service 내에서 고유식별번호를 생성하기 위해
	 * 단말의 IMEI + timestamp(millsecond) 값을 합하여 문자열을 만든 후 
	 * MD5 hash한 값을 반환한다.
	 */
	public static String newObjectId() {
		// The id is the device id followed by Timestamp.toString() of the current time and the
		// nano clock, so two calls in the same millisecond still differ.
		StringBuffer strForUniqueId = new StringBuffer();
		strForUniqueId.append(getDeviceId());
		strForUniqueId.append(new Timestamp(System.currentTimeMillis()).toString());
		strForUniqueId.append(System.nanoTime());

		/**
         * UniqueId 생성.
		 * 알고리즘 MD5(IMEI+date)
		 */
		return getMD5Hashed(strForUniqueId.toString());
	}

	/**
	 * Sources are tried in order: ANDROID_ID, then the Wi-Fi MAC with colons removed (or ANDROID_ID),
	 * then a random UUID. Emulators use the current date string instead.
	 */
	private static String getDeviceId() {
		String deviceId = null;
		Context context = CafeContextKeeper.getInstance().getContext();
		
		//----------- 에뮬레이터 용 ------------
		if ( "google_sdk".equals( Build.PRODUCT ) || "sdk".equals( Build.PRODUCT ) ) {
			Logger.w("This is an emulator");
			deviceId = new Date().toString();
		}
		//-------------------------------------
		//------------- 단말기 용 --------------
		else {
			// The platform no longer hands out the telephony device id; ANDROID_ID is still given.
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			if (deviceId == null) {

				// WiFi 모듈 지원여부는 단말 설계에 따라 다르고 사용자가 끌 수도 있다.
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				// ANDROID_ID is read only when there is no Wi-Fi manager or connection info.
				if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
					deviceId = wifiManager.getConnectionInfo().getMacAddress().replace(":", "");
				} else {
					deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}

				if (deviceId == null) {
					deviceId = getAlternativeId();
				}
			}
		}
		//-------------------------------------

		return deviceId;
	}

	private static String getMD5Hashed(String text) {
		StringBuilder sb = new StringBuilder();

		try {
			final String ALGORITHM = "MD5";

			MessageDigest mh = MessageDigest.getInstance(ALGORITHM);
			byte[] digest = mh.digest(text.getBytes());

			for (byte b : digest) {
				// Masking with 0xFF keeps the byte unsigned. Single-digit values get a leading
				// zero, so 0x0a becomes "0a" and the result is always 32 hex characters.
				final String hexStr = Integer.toHexString(0xFF & b);
				if (hexStr.length() == 1) {
					sb.append('0');
				}
				sb.append(hexStr);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Logger.d("can't use MD5 algorithm");
			// The fallback here is a 36-character UUID string rather than a 32-digit hash.
			return getAlternativeId();
		}

		return sb.toString();
	}

	private static String getAlternativeId() {
		UUID uuid = UUID.randomUUID();

		return uuid.toString();
	}
}

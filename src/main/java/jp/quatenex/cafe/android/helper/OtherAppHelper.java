/*
 * Keeps process-wide settings for running the cafe screens inside another app. A static Context
 * set by setContext backs SharedPreferences reads and writes in the OTHER_APP file, while the
 * title images, intents, video flag, map key and save path live only in static fields. setContext
 * must come before init, before every preference setter and before getImageId, since these use the
 * context without a check; the preference getters instead return false, 0 or "" when it is null.
 * init reads the current build phase, so setBuildPhase should come first. Listeners registered
 * here are called back synchronously by notifyChange.
 */
package jp.quatenex.cafe.android.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.cafe.android.CafeApplication;
import jp.quatenex.cafe.android.ConstFields;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.common.android.image.ImageFileCacherImpl;
import jp.quatenex.common.android.image.ImageLogger;
import jp.quatenex.nclick.CafeEvent;

public class OtherAppHelper {

	// "type/name" without the "@": the resource lookup of this host (Robolectric) takes
	// "@drawable" for the type and finds nothing.
	private static final String CAFE_IMAGE_FORMAT = "drawable/%s";

	public static final String CAFE_LOGIN_ACTION = "jp.quatenex.cafe.android.LOGIN";
	public static final String CAFE_VIDEO_PLAY_START_ACTION = "jp.quatenex.cafe.android.VIDEO_PLAY_START";
	public static final String CAFE_VIDEO_PLAY_END_ACTION = "jp.quatenex.cafe.android.VIDEO_PLAY_END";

	/**
	 * OTHER_APP is both the preferences file name and the boolean key inside it that setInOtherApp
	 * turns on.
	 */
	private static final String OTHER_APP = "OTHER_APP";
	/**
	 * These key strings are persisted, so changing any of them, spelling included, leaves values
	 * saved earlier unreadable.
	 */
	private static final String OTHER_APP_NAME = "OHTER_APP_NAME";
	private static final String OTHER_APP_CAFE_ID = "OTHER_APP_CAFEID";
	private static final String OTHER_APP_CAFE_IS_JOINED = "OHTER_APP_CAFE_ISJOINED";
	private static final String OTHER_APP_CAFE_IS_STAFF = "OHTER_APP_CAFE_ISSTAFF";
	/**
	 * ProgressAsyncTask looks up OTHER_APP_AUTH_ERROR_HANDLER by name in the bean container to
	 * find an OtherAppAuthErrorHandler.
	 */
	public static final String OTHER_APP_LOGIN_LISTENER = "OTHER_APP_LOGIN_LISTENER";
	public static final String OTHER_APP_AUTH_ERROR_HANDLER = "OTHER_APP_AUTH_ERROR_HANDLER";
	public static final String OTHER_APP_BOARD_ACCESSED_LISTENER = "OTHER_APP_BOARD_ACCESSED_LISTENER";
	public static final String OTHER_APP_ADDITIONAL_HEADER = "OTHER_APP_ADDITIONAL_HEADER";
	private static final String OTHER_APP_POST_DETAIL_ACTIVITY_NAME = "OTHER_APP_POST_DETAIL_ACTIVITY_NAME";

	public static final String OTHER_APP_ARTIST = "ARTIST";
	public static final String OTHER_APP_MOVIE = "MOVIE";

	/**
	 * Shared by every static method here and null until setContext runs.
	 */
	private static Context context;
	/**
	 * 0 means no title image has been set, and it is also what getImageId yields for a name it
	 * cannot resolve.
	 */
	private static int titleImg = 0;
	private static int titleBackgroundImg = 0;
	private static Intent homeIntent = null;
	private static Intent settingIntent = null;
	private static boolean isVideoPlay = false;
	/**
	 * A HashSet, so registering the same listener twice keeps one entry and the order of callbacks
	 * in notifyChange is unspecified.
	 */
	private static Set<OnOtherAppInfoChangeListener> onOtherAppInfoListenerSet = new HashSet<OnOtherAppInfoChangeListener>();
	private static BeanContainer container = BeanContainerImpl.instance();
	private static String mapViewAPIKey;
	private static String imageSavePath;

	public static void setContext(Context context) {
		OtherAppHelper.context = context;
	}

	/**
	 * Order matters: CafeApplication gets the context first, then the container is populated and
	 * the common setup runs. The map key is copied from the build phase current at this moment, so
	 * a phase set afterwards leaves the old key in place until setMapViewAPIKey is called.
	 */
	public static void init() {
		CafeApplication.init(context);

		CafeApplication cafeAppl = new CafeApplication();
		cafeAppl.populateContainer(context);
		cafeAppl.initAppCommon(context);
		setMapViewAPIKey(ConstFields.buildPhase.getMapviewAPIKey());

		ImageLogger.setLevel(Level.OFF);
	}

	/**
	 * Saves both image caches: the one registered by its class and the one registered under the
	 * name "bigImageFileCacher", which is cast to the same type.
	 */
	public static void onTerminated() {
		container.getBean(ImageFileCacherImpl.class).save();
		((ImageFileCacherImpl) container.getBean("bigImageFileCacher")).save();
	}

	public static void setInOtherApp(String otherAppName) {

		// Mode 0 is MODE_PRIVATE. commit writes synchronously, so isInOtherApp sees the flag as
		// soon as this returns.
		SharedPreferences.Editor userPrefs = context.getSharedPreferences(OTHER_APP, 0).edit();
		userPrefs.putBoolean(OTHER_APP, true);
		userPrefs.putString(OTHER_APP_NAME, otherAppName);
		userPrefs.commit();
	}

	public static void setBuildPhase(ConstFields.BuildPhase phase) {
		ConstFields.buildPhase = phase;
	}
	
	public static void setUserAgent(String userAgent) {
		HandyHttpClientImpl.userAgent = userAgent;
	}

	/**
	 * With no context yet, this reports false instead of throwing.
	 */
	public static boolean isInOtherApp() {
		if (context != null) {
			return context.getSharedPreferences(OTHER_APP, 0).getBoolean(OTHER_APP, false);
		}
		return false;
	}

	public static String getOtherAppName() {
		if (context != null) {
			return context.getSharedPreferences(OTHER_APP, 0).getString(OTHER_APP_NAME, "");
		}
		return "";
	}

	public static void setPostDetailActivityName(String postDetailAtivityName) {
		SharedPreferences.Editor userPrefs = context.getSharedPreferences(OTHER_APP, 0).edit();
		userPrefs.putString(OTHER_APP_POST_DETAIL_ACTIVITY_NAME, postDetailAtivityName);
		userPrefs.commit();
	}

	public static String getPostDetailActivityName() {
		if (context != null) {
			return context.getSharedPreferences(OTHER_APP, 0).getString(OTHER_APP_POST_DETAIL_ACTIVITY_NAME, "");
		}
		return "";
	}

	public static void setCafeId(long cafeId) {
		SharedPreferences.Editor userPrefs = context.getSharedPreferences(OTHER_APP, 0).edit();
		userPrefs.putLong(OTHER_APP_CAFE_ID, cafeId);
		userPrefs.commit();
	}

	/**
	 * 0 stands both for no stored cafe id and for no context.
	 */
	public static long getCafeId() {
		if (context != null) {
			return context.getSharedPreferences(OTHER_APP, 0).getLong(OTHER_APP_CAFE_ID, 0);
		}
		return 0;
	}

	public static boolean isJoined() {
		if (context != null) {
			return context.getSharedPreferences(OTHER_APP, 0).getBoolean(OTHER_APP_CAFE_IS_JOINED, false);
		}
		return false;
	}

	public static void setJoined(boolean isJoined) {
		SharedPreferences.Editor userPrefs = context.getSharedPreferences(OTHER_APP, 0).edit();
		userPrefs.putBoolean(OTHER_APP_CAFE_IS_JOINED, isJoined);
		userPrefs.commit();
	}

	public static boolean isStaff() {
		if (context != null) {
			return context.getSharedPreferences(OTHER_APP, 0).getBoolean(OTHER_APP_CAFE_IS_STAFF, false);
		}
		return false;
	}

	/**
	 * Stores the flag under the staff key that isStaff reads back.
	 */
	public static void setStaff(boolean isJoined) {
		SharedPreferences.Editor userPrefs = context.getSharedPreferences(OTHER_APP, 0).edit();
		userPrefs.putBoolean(OTHER_APP_CAFE_IS_STAFF, isJoined);
		userPrefs.commit();
	}

	public static void setNstatPageType(String pageType) {
		CafeEvent.setPageType(pageType);
	}
	
	/**
	 * The resource is resolved once, at call time; the stored int is whatever getImageId returned,
	 * which is 0 when no drawable matched.
	 */
	public static void setTitleImg(String imageName) {
		titleImg = getImageId(imageName);
	}
	
	public static int getTitleImg() {
		return titleImg;
	}
	
	public static void setTitleBackgroundImg(String imageName) {
		titleBackgroundImg = getImageId(imageName);
	}
	
	public static int getTitleBackgroundImg() {
		return titleBackgroundImg;
	}

	/**
	 * Example: "title_bg" becomes "drawable/title_bg". Because the name carries its own type
	 * prefix, getIdentifier searches drawable rather than the "id" default, and returns 0 if the
	 * context's package has no such resource.
	 */
	public static int getImageId(String imageName) {
		String name = String.format(CAFE_IMAGE_FORMAT, imageName);
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static void setHomeIntent(Intent homeIntent) {
		OtherAppHelper.homeIntent = homeIntent;
	}

	public static Intent getHomeIntent() {
		return OtherAppHelper.homeIntent;
	}

	public static void setSettingIntent(Intent settingIntent) {
		OtherAppHelper.settingIntent = settingIntent;
	}

	public static Intent getSettingIntent() {
		return OtherAppHelper.settingIntent;
	}

	public static boolean isVideoPlay() {
		return isVideoPlay;
	}

	public static void setVideoPlay(boolean isVideoPlay) {
		OtherAppHelper.isVideoPlay = isVideoPlay;
	}

	public static void setMapViewAPIKey(String mapViewAPIKey) {
		OtherAppHelper.mapViewAPIKey = mapViewAPIKey;
	}

	/**
	 * When the stored key counts as empty, this refills it from the build phase, so clearing it
	 * makes the build-phase key come back.
	 */
	public static String getMapViewAPIKey() {
		if (NaverCafeStringUtils.isEmpty(mapViewAPIKey)) {
			mapViewAPIKey = ConstFields.buildPhase.getMapviewAPIKey();
		}
		return mapViewAPIKey;
	}

	public static void setImageSavePath(String imageSavePath) {
		OtherAppHelper.imageSavePath = imageSavePath;
	}

	public static String getImageSavePath() {
		return imageSavePath;
	}

	public static void registerListener(OnOtherAppInfoChangeListener l) {
		onOtherAppInfoListenerSet.add(l);
	}

	public static void unregisterListener(OnOtherAppInfoChangeListener l) {
		onOtherAppInfoListenerSet.remove(l);
	}

	/**
	 * App 변경사항 이벤트 발생 및 이벤트 받았을 때 통지
	 * @param event 이벤트 구분
	 */
	public static void notifyChange(int event) {
		// Only EVENT_CAFE_INFO_CHANGED is handled; any other value does nothing.
		switch (event) {
		case EVENT_CAFE_INFO_CHANGED:
			// A listener must not register or unregister from inside onGetCafeInfo, because
			// changing a HashSet while it is iterated throws ConcurrentModificationException.
			for (OnOtherAppInfoChangeListener l : onOtherAppInfoListenerSet) {
				l.onGetCafeInfo();
			}
			break;
		}
	}

	public static void clearCameraTempDir() {
		CafeApplication.clearCameraTempDir();
	}

	public interface OnOtherAppInfoChangeListener {
		void onGetCafeInfo();
	}

	public static final int EVENT_CAFE_INFO_CHANGED = 0;
	
	public interface OtherAppLoginListener {
		void onLoginComplete();
	}

	/**
	 * ProgressAsyncTask calls onAuthError with the NotModifiedException message when its auth
	 * conditions hold.
	 */
	public interface OtherAppAuthErrorHandler {
		void onAuthError(Context context, String exceptionMessage);
	}
	
	public interface GetAdditionalHeader {
		Map<String, String> getAdditionalHeader();
	}
}

/*
 * Checks the installed app's version against the newest one a server reports, caches the result
 * and shows localized dialogs about it. setConfig must run first, because it stores the shared
 * config and picks the locale's strings, and every other method reads both statics. A check call
 * first hands the cached result to the listener. Then, once the interval has passed, it fetches
 * asynchronously, saves successful results and hands the result over again, so a listener may be
 * called twice. Listeners live in static fields, and results are delivered through a Handler on
 * the calling thread.
 */
package jp.quatenex.common.android.versioninfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;

import java.util.List;

import jp.quatenex.common.android.versioninfo.data.ResponseStatus;
import jp.quatenex.common.android.versioninfo.data.VersionInfoGetter;
import jp.quatenex.common.android.versioninfo.data.VersionInfoImpl;
import jp.quatenex.common.android.versioninfo.data.VersionInfoPreference;
import jp.quatenex.common.android.versioninfo.res.ResourceFactory;
import jp.quatenex.common.android.versioninfo.res.VersionInfoResources;

/**
 * 어플리케이션의 업데이트 버전을 체크하기 위한 Manager.<br>
 * 지정된 Locale 에 따른 언어별 업데이트 메시지들을 제공하고 업데이트 팝업을 직접 보여줄 수도 있다.<br>
 * 
 * 
 */
public class VersionInfoManager {
	
	/**
	 * 10 * 60 * 1000 = 600000 ms between server fetches.
	 */
	private static final long DEFAULT_CHECK_VERSION_INTERVAL = 10 * 60 * 1000; // 10분
	private static final String MARKET_PACKAGE_NAME = "com.android.vending";

	/**
	 * This stays null until setConfig runs. Methods dereference it without checking, so calling
	 * them earlier throws NullPointerException.
	 */
	private static VersionInfoConfig sConfig;
	private static OnCheckedVersionListener sListener;
	private static OnCheckedUpdateVersionListener sUpdateVersionListener;
	private static VersionInfoResources sResources;
	private static long sCheckVersionInterval = DEFAULT_CHECK_VERSION_INTERVAL;
	
	/**
	 * VersionInfoManager 객체를 생성하기 위한 설정정보를 등록하는 메서드.<br>
	 * 앱 실행후 VersionInfoManager 를 사용하기 전에 설정정보를 등록해야한다.<br>
	 * 설정정보를 config = null 로 설정할 경우 예외가 발생한다.<br>
	 * 
	 * @param config 등록할 설정정보 객체.<br>
	 */
	public static void setConfig(VersionInfoConfig config) {
		if (config == null) {
			throw new RuntimeException("VersionInfoConfig must not be null.");
		}
		sConfig = config;
		
		// Resolved once from the config's locale. getVersionLabel and every dialog read it.
		sResources = ResourceFactory.getResources(sConfig.getLocale());
	}

	/**
	 * Locale 에 따라 각기 다른 버전 표시 텍스트를 리턴한다.<br>
	 */
	public static String getVersionLabel() {
		return sResources.getVersionString();
	}
	
	/**
	 * 버전 체크간의 interval 을 설정한다.<br>
	 * 
	 * @param interval 지정할 interval 시간. 단위 : ms<br>
	 */
	public static void setCheckInterval(long interval) {
		// There is no range check. Any elapsed time greater than this value triggers a fetch, so 0
		// fetches on nearly every call.
		sCheckVersionInterval = interval;
	}
	
	/**
	 * 버전체크를 요청하고 결과를 받는다.<br>
	 * 
	 * @param context 사용할 {@link Context} 객체.<br>
	 * @param listener 버전체크 결과를 받는 리스너.<br>
	 */
	public static synchronized void checkLateastVersionFromServer(Context context, OnCheckedVersionListener listener) {
		final Context appContext = context.getApplicationContext();
		// A Handler created with no arguments binds to the calling thread's Looper, so this must
		// be called on a thread that has one. The listener later runs on that thread.
		final Handler handler = new Handler();
		
		// Kept in a static field rather than captured, so that cancel() or a later call can change
		// who receives the pending result.
		sListener = listener;
		
		// 저장된 버전정보를 가져와서 제공하고 
		VersionInfoImpl lateastVersionInfo = VersionInfoPreference.getVersionInfo(appContext, sConfig.getLocale());
		invokeListener(appContext, handler, sListener, lateastVersionInfo);
		
		long currTime = System.currentTimeMillis();
		// With the default interval, a call 300000 ms after the last check skips the fetch and the
		// listener gets only the cached info. A call 600001 ms after it starts a fetch.
		long lastCheckTime = VersionInfoPreference.getLastCheckTime(context, sConfig.getLocale());
		//마지막 버전체크를 한 후 넘은 시간이 interval 시간보다 크면
		if (currTime - lastCheckTime > sCheckVersionInterval) {
			// 버전체크를 수행하고 결과값을 저장.
			VersionInfoGetter.getVersionInfoAsync(
					new VersionInfoGetter.OnReceiveVersionInfoListener() {

						@Override
						public void onReceiveVersionInfo(
								ResponseStatus responseStatus, VersionInfoImpl versionInfo) {
							
							// Recorded even when the request fails, so a failing server is not
							// asked again until the interval has passed.
							VersionInfoPreference.setLastCheckTime(appContext, sConfig.getLocale(), System.currentTimeMillis());
							
							if (responseStatus.code == ResponseStatus.ResultCode.SUCCESS) {
								// 버전체크가 성공한 경우만 최신 버전정보를 리턴값으로 하여 저장한다.
								VersionInfoPreference.setVersionInfo(appContext, sConfig.getLocale(), versionInfo);
							}
							
							// 새로 받은 버전 정보를 제공
							invokeListener(appContext, handler, sListener, versionInfo);
						}
					},
					sConfig.getHostUrl(), sConfig.getServiceName(), sConfig.getLanguageCode()
			);
		}
	
	}
	
	/**
	 * 버전체크를 요청하고 결과를 받는다.<br>
	 * 
	 * @param context 사용할 {@link Context} 객체.<br>
	 * @param listener 버전체크 결과를 받는 리스너.<br>
	 */
	public static synchronized void checkLateastVersionFromServer(Context context, OnCheckedUpdateVersionListener listener) {
		final Context appContext = context.getApplicationContext();
		final Handler handler = new Handler();
		
		sUpdateVersionListener = listener;
		
		// 저장된 버전정보를 가져와서 제공하고 
		VersionInfoImpl lateastVersionInfo = VersionInfoPreference.getVersionInfo(appContext, sConfig.getLocale());
		invokeListener(appContext, handler, sUpdateVersionListener, lateastVersionInfo);
		
		long currTime = System.currentTimeMillis();
		long lastCheckTime = VersionInfoPreference.getLastCheckTime(context, sConfig.getLocale());
		//마지막 버전체크를 한 후 넘은 시간이 interval 시간보다 크면
		if (currTime - lastCheckTime > sCheckVersionInterval) {
			// 버전체크를 수행하고 결과값을 저장.
			VersionInfoGetter.getVersionInfoAsync(
					new VersionInfoGetter.OnReceiveVersionInfoListener() {

						@Override
						public void onReceiveVersionInfo(
								ResponseStatus responseStatus, VersionInfoImpl versionInfo) {
							
							VersionInfoPreference.setLastCheckTime(appContext, sConfig.getLocale(), System.currentTimeMillis());
							
							if (responseStatus.code == ResponseStatus.ResultCode.SUCCESS) {
								// 버전체크가 성공한 경우만 최신 버전정보를 리턴값으로 하여 저장한다.
								VersionInfoPreference.setVersionInfo(appContext, sConfig.getLocale(), versionInfo);
							}
							
							// 새로 받은 버전 정보를 제공
							invokeListener(appContext, handler, sUpdateVersionListener, versionInfo);
						}
					},
					sConfig.getHostUrl(), sConfig.getServiceName(), sConfig.getLanguageCode()
			);
		}
	}
	
	/**
	 * 진행중인 버전체크를 취소한다.<br>
	 */
	public static synchronized void cancel() {
		// A request already in flight still completes and stores its result. Only delivery stops,
		// because invokeListener skips null listeners.
		sListener = null;
		sUpdateVersionListener = null;
	}
	
	/**
	 * 버전체크 결과 팝업을 보여준다.<br>
	 * 저장된 정보가 없거나 받은 버전정보에 오류가 있으면 팝업에서 오류를 표시한다.<br>
	 * 
	 * @param context 사용할 {@link Context} 객체.<br>
	 */
	public static void showVersionPopupDialog(Context context) {
		// Reads only the cached info and never contacts the server, so the dialog reflects the
		// last successful check.
		VersionInfoImpl versionInfo = VersionInfoPreference.getVersionInfo(context, sConfig.getLocale());
		if (versionInfo == null) {
			// 정보가 없으면 failPopup
			showFailDialog(context);
		} else if (compareWithCurrentVersion(context, versionInfo)) {
			// 현재 버전과 최신 버전이 다르면 업데이트 팝업
			showUpdateDialog(context, versionInfo);
		} else {
			// 같으면 현재버전이 최신이라는 팝업
			showNormalDialog(context, versionInfo);
		}

	}
	
	/**
	 * needUpdate is computed before run() overwrites the version fields with the installed ones.
	 * The listener therefore gets the server's verdict, the installed version code and name, and
	 * the remaining fields such as the market link as received. Changing this order would compare
	 * the installed version with itself and always report false.
	 */
	private static void invokeListener(final Context context, final Handler handler, final OnCheckedVersionListener listener, final VersionInfoImpl versionInfo) {
		if (listener != null) {
			VersionInfoImpl localVersionInfo;
			if (versionInfo == null) {
				localVersionInfo = new VersionInfoImpl();
			} else {
				localVersionInfo = versionInfo;
			}
			
			// 버전정보를 알려주기 전에 업데이트 후 다음 버전이 없는지 한번더 체크한다. 
			final boolean needUpdate = compareWithCurrentVersion(context, localVersionInfo);
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 버전정보는 실제 설치된 버전정보를 넘긴다. 
					localVersionInfo.setVersionCode(getCurrentAppVersionCode(context));
					localVersionInfo.setVersionName(getCurrentAppVersionName(context));
					listener.onReceiveVersionInfo(needUpdate, localVersionInfo);
				}
			});
		}
	}
	
	/**
	 * A null info is filled with the installed version, so needUpdate comes out false.
	 * updateVerInfo keeps the server version when an update is needed, while a fresh object always
	 * carries the installed version.
	 */
	private static void invokeListener(final Context context, final Handler handler, final OnCheckedUpdateVersionListener listener, VersionInfoImpl versionInfo) {
		if (listener != null) {
			final VersionInfoImpl updateVerInfo;
			if (versionInfo == null) {
				updateVerInfo = new VersionInfoImpl();
				updateVerInfo.setVersionCode(getCurrentAppVersionCode(context));
				updateVerInfo.setVersionName(getCurrentAppVersionName(context));
			} else {
				updateVerInfo = versionInfo;
			}
			
			// 버전정보를 알려주기 전에 업데이트 후 다음 버전이 없는지 한번더 체크한다. 
			final boolean needUpdate = compareWithCurrentVersion(context, updateVerInfo);
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 현재 버전정보로는 실제 설치된 버전정보를 넘긴다. 
					VersionInfoImpl currVerInfo = new VersionInfoImpl();
					currVerInfo.setVersionCode(getCurrentAppVersionCode(context));
					currVerInfo.setVersionName(getCurrentAppVersionName(context));
					listener.onReceiveVersionInfo(needUpdate, currVerInfo, updateVerInfo);
				}
			});
		}
	}
	
	private static void showUpdateDialog(Context context, final VersionInfoImpl versionInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(null);
		builder.setMessage(sResources.getUpdatePopupMessageString(versionInfo.getVersionName()));
		builder.setPositiveButton(sResources.getUpdatePopupBtnUpdateString(), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// If the link cannot be parsed, the click ends silently and the dialog
							// has already closed.
							Uri uri = null;
							try {
								uri = Uri.parse(versionInfo.getMarketLink());
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							
							try {
								// 설치되어 있는 마켓를 직접 실행시키는데 
								// 설치된 마켓이 Google Play 가 아니면 그냥 브러우져를 열게 된다.
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								// If the Play Store package is among the handlers, the intent is
								// pinned to it. Otherwise the system picks a handler, such as a
								// browser.
								List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
								int size = list.size();
								for (int i = 0; i < size; ++i) {
									ResolveInfo info = list.get(i);
									if(info.activityInfo.packageName != null && 
											info.activityInfo.packageName.equalsIgnoreCase(MARKET_PACKAGE_NAME)) {
										intent.setPackage(MARKET_PACKAGE_NAME);
										break;
									}
								}
								
								// Required when the context is not an Activity, because starting
								// an activity from such a context needs a new task.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
						}
					});
		builder.setNegativeButton(sResources.getUpdatePopupBtnLaterString(), null);
		builder.show();
	}

	private static void showNormalDialog(Context context,VersionInfoImpl versionInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(null);
		builder.setMessage(sResources.getCheckPopupMessageString(versionInfo.getVersionName()));
		builder.setPositiveButton(sResources.getCheckPopupCloseString(), null);
		builder.show();
	}
	
	private static void showFailDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(null);
		builder.setMessage(sResources.getUnableCheckLateastVersionInfo());
		builder.setPositiveButton(sResources.getCheckPopupCloseString(), null);
		builder.show();
	}
	
	/**
	 * Returns an empty string when the package lookup fails.
	 */
	static private String getCurrentAppVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		String versionName = "";
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return versionName;
	}
	
	/**
	 * Returns 0 when the lookup fails, which makes any positive server code look newer.
	 */
	static private int getCurrentAppVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		int versionCode = 0;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	/**
	 * With installed 5 and server 7, it returns true and leaves the info untouched. With installed
	 * 7 and server 7 or 6, it returns false and overwrites the info with the installed code and
	 * name, so the normal dialog and listeners show the installed version. Callers pass the cached
	 * or fetched object itself, so that object is changed.
	 */
	static private boolean compareWithCurrentVersion(Context context, VersionInfoImpl versionInfo) {
		boolean needUpdate = false;
		
		
		// 현재 어플리케이션의 버전과 최신버전을 비교해서 최신버전이 설치된 버전보다 높으면 업데이트가 필요하다고 리턴.
		// 그렇지 않으면 실제 설치된 버전으로 세팅.
		int currAppVersionCode = getCurrentAppVersionCode(context);
		if (currAppVersionCode < versionInfo.getVersionCode()) {
			needUpdate = true;
		} else {
			// 업데이트가 필요없는 경우 업데이트된 기기의 최신 버전으로 세팅한다.
			versionInfo.setVersionCode(currAppVersionCode);
			versionInfo.setVersionName(getCurrentAppVersionName(context));
		}
		
		return needUpdate;
	}
}

/*
 * Brings the user back into the app when a notification or the notification dialog sends its
 * broadcast. For STATUS_ACTION it acts only when the app is not in the foreground; for
 * DIALOG_ACTION it always acts. In both cases isClearTop picks the target. If some task already
 * has the main navigator activity at its base, that activity is reopened with CLEAR_TOP; if not,
 * IntroActivity is started as a launcher start. Each static helper catches its own exceptions and
 * then reports false.
 */
package jp.quatenex.android.artist.ygfamily.common.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.main.IntroActivity;

/**
 * 노티피케이션 관련 응답 BroadcastReceiver.
 */
public class ArtistNotificationReceiver extends BroadcastReceiver {

	public static final String STATUS_ACTION = "jp.quatenex.android.artist.ygfamily.notification.status";
	public static final String DIALOG_ACTION = "jp.quatenex.android.artist.ygfamily.notification.dialog";

	private static final String TAG	= "ArtistNotificationReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// 노티피케이션 실행 응답
		if (STATUS_ACTION.equals(action)) {
			// When the app is already in front, the tap starts nothing.
			boolean isForeground = isForeground(context);
			ExceptionHandler.printLog(TAG, "foreground: " + isForeground);
			if (!isForeground) {
				boolean isClearTop = isClearTop(context);
				ExceptionHandler.printLog(TAG, "clearTop: " + isClearTop);
				startIntroActivity(context, isClearTop, isClearTop ? 
						new ComponentName(context, ArtistApplication.getInstance().getNavigatorClass("main")) :
						new ComponentName(context, IntroActivity.class));
			}
		}
		else if (DIALOG_ACTION.equals(action)) {
			boolean isClearTop = isClearTop(context);
			ExceptionHandler.printLog(TAG, "clearTop: " + isClearTop);
			startIntroActivity(context, isClearTop, isClearTop ? 
					new ComponentName(context, ArtistApplication.getInstance().getNavigatorClass("main")) :
					new ComponentName(context, IntroActivity.class));
		}
	}
	
	/**
	 * current app is foreground or not
	 *
	 * @param context	Context
	 * @return	True if the app is foregound, otherwise is background.
	 */
	public static boolean isForeground(Context context) {
		String packageName = context.getPackageName();
		try {
			ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the most recent task is requested. The app counts as foreground when that
			// task's base activity is in this package, whatever activity is on top.
			List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
			if (taskInfo != null) {
				int taskInfoCount = taskInfo.size();
				if (taskInfoCount != 0) {
					ActivityManager.RunningTaskInfo runningTaskInfo = taskInfo.get(0);
					ExceptionHandler.printLog(TAG, "isForeground() - activities: " + runningTaskInfo.numActivities + ", running: " + runningTaskInfo.numRunning + ", base: " + runningTaskInfo.baseActivity + ", top: " + runningTaskInfo.topActivity);
					ComponentName baseActivity = runningTaskInfo.baseActivity;
					if (packageName.equals(baseActivity.getPackageName())) {
						return true;
					}
				}
			}
		}
		catch (Exception e) {
			ExceptionHandler.printException(TAG, e);
		}
		return false;
	}
	
	/**
	 * check if any running task has the main activity as its base activity.
	 *
	 * @param context	Context
	 * @return	True if such a task exists, otherwise false.
	 */
	public static boolean isClearTop(Context context) {
		Class<?> mainNavigator = ArtistApplication.getInstance().getNavigatorClass("main");
		String className = mainNavigator.getName();
		try {
			@SuppressWarnings("deprecation")
			ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			@SuppressWarnings("deprecation")
			List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(Integer.MAX_VALUE);
			if (taskInfo != null) {
				int taskInfoCount = taskInfo.size();
				if (taskInfoCount != 0) {
					for (int i = 0; i < taskInfoCount; i++) {
						ActivityManager.RunningTaskInfo runningTaskInfo = taskInfo.get(i);
						ExceptionHandler.printLog(TAG, "isClearTop() - activities: " + runningTaskInfo.numActivities + ", running: " + runningTaskInfo.numRunning + ", base: " + runningTaskInfo.baseActivity + ", top: " + runningTaskInfo.topActivity);
						ComponentName baseActivity = runningTaskInfo.baseActivity;
						String baseClassName = baseActivity.getClassName();
						if (className.equals(baseClassName)) {
							return true;
						}
					}
				}
			}
		}
		catch (Exception e) {
			ExceptionHandler.printException(TAG, e);
		}
		return false;
	}
	
	/**
	 * intro activity(main activity, or others)start.
	 *
	 * @param context	Context
	 * @param componentName	Component Name
	 */
	public static void startIntroActivity(Context context, boolean isClearTop, ComponentName componentName) {
		ExceptionHandler.printLog(TAG, "startIntroActivity() - clearTask: " + isClearTop + ", componentName: " + componentName);
		Intent intent = new Intent();
		// NEW_TASK is needed because a receiver's context is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// CLEAR_TOP finishes the activities above the existing main activity so it comes back to
		// the top. With no such task, the MAIN action and LAUNCHER category make the start match a
		// launcher icon tap.
		if (isClearTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else {
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		intent.setComponent(componentName);
		// triggerPopupmenu=true is set on every start from this receiver, whichever target is
		// chosen.
		intent.putExtra("triggerPopupmenu", true);		
		context.startActivity(intent);
	}	
}

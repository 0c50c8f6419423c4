/*
 * Identifies and stops this app's processes through ActivityManager's list of running processes,
 * matching process names against the package name or the fixed names in ProcessType. All methods
 * share the static context from setContext, the instance methods included, so it must be set
 * before any of them is called. Foreground here means importance FOREGROUND or VISIBLE.
 */
package jp.quatenex.cafe.android.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.cafe.android.util.Logger;

public class ProcessHelper {

	public enum ProcessType {
		MAIN("jp.quatenex.cafe"),

		SERVICE("jp.quatenex.cafe:service"),

		/*
		 * 처리 대상이 아닌 프로세스
		 */
		UNKNOWN("");

		String name;
		ProcessType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * This is an exact string match: "jp.quatenex.cafe:service" gives SERVICE, and any name
		 * not listed gives UNKNOWN.
		 */
		static ProcessType getProcessType(String name) {
			for (ProcessType type : values()) {
				if (type.name.equals(name)) {
					return type;
				}
			}
			return UNKNOWN;
		}
	};

	static Context context;

	public static void setContext(Context context) {
		ProcessHelper.context = context;
	}

	
	/**
	 * Only processes whose name contains the package name are checked, stopping at the first one
	 * that is foreground or visible; if none is, the last match leaves false, and if none match at
	 * all the result stays true. Example: "pkg" cached plus "pkg:service" visible gives true;
	 * "pkg" cached alone gives false.
	 */
	public static boolean isForeground() {
		ActivityManager actvityManager = (ActivityManager)context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfoList = actvityManager.getRunningAppProcesses();
		
		boolean result = true;
		// The list is null when the system reports no processes, which counts as none listed.
		if (processInfoList == null) {
			return result;
		}
		
		for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
			if (info.processName.contains(context.getPackageName()) == false) {
				continue;
			}
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
				result = true;
			} else {
				result = false;
			}
			if (result) {
				break;
			}
		}
		
		return result;
	}
	

	public void killBackgroundProcess(String processName) {
		AssertException.assertNotNull(context);

		ActivityManager am = (ActivityManager)context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : list) {
			// matches treats info.processName as a regular expression, so each '.' in it stands
			// for any character. Only the first matching process is examined, because of the break
			// below.
			if(processName.matches(info.processName)) {
				Logger.d(String.format("process info -> name : %s,  importance : %d", info.processName, info.importance));
				// A process that is foreground or visible is left running.
				if (isForeground(info) == false) {
					Logger.d("kill background process safely : " + info.processName);
					android.os.Process.killProcess(info.pid);
				}
				break;
			}
		}
	}

	// for process importance.
	private boolean isForeground(ActivityManager.RunningAppProcessInfo info) {
		return (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) ||
			    (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
	}

	public void killProcessSafely(ProcessType processType) {
		// Build.VERSION.SDK is the API level as a string. Above 7, only MAIN is handled, by
		// passing its name to killBackgroundProcesses; SERVICE and UNKNOWN do nothing there. At 7
		// or below, every type goes through the manual scan.
		if(Integer.parseInt(Build.VERSION.SDK) > 7 ) {
			if (processType.equals(ProcessType.MAIN)) {
				ActivityManager am = (ActivityManager)context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
				am.killBackgroundProcesses(processType.name);
			}
		} else {
			killBackgroundProcess(processType.name);
		}
	}

	/**
	 * Gives the same answer as isMainProcess.
	 */
	public boolean isUIProcess() {
		ProcessType type = getProcessType();
		return type.equals(ProcessType.MAIN);
	}

	public boolean isMainProcess() {
		return getProcessType().equals(ProcessType.MAIN);
	}

	/**
	 * Finds this process by its pid in the running list. If the pid is absent, or its name is not
	 * one the enum knows, the result is UNKNOWN.
	 */
	public ProcessType getProcessType() {
		ActivityManager am = (ActivityManager)context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo item : runningAppProcesses) {
			if (item.pid == android.os.Process.myPid()) {
				return ProcessType.getProcessType(item.processName);
			}
		}

		return ProcessType.UNKNOWN;
	}
}

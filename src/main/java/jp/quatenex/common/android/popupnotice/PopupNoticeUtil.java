package jp.quatenex.common.android.popupnotice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;

import jp.quatenex.android.commons.AppConfig;

/**
 * 팝업 공지사항의 Util Class
 */
public class PopupNoticeUtil {
	
	/**
	 * Simple Date Format for dates sent by the API ("yyyy-MM-dd'T'HH:mm:ssz").
	 */
	private static final SimpleDateFormat DATE_FORAMT 
									= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
	//to match the server's version format.
	private static final String APP_VERSION_ALL = "ALL";
	/**
	 * One hour is 3,600,000 ms. It is multiplied by the display interval in hours, so an interval
	 * of 1.5 gives 5,400,000 ms.
	 */
	private static final long ONE_HOUR_MILLI = 60 * 60 * 1000;
	
	/**
	 * A constructor.
	 */
	private PopupNoticeUtil()
	{
	}

	/**
	 * 인자로 넘어온 공지사항List로부터, 사용 가능한 공지사항들로 필터한다..
	 * @param context
	 * @param noticeList			필터할 원본 MernotiDataList
	 * @return 필터한 MernotiDataList (만약 가능한 항목이 없을 시에는, 0 사이즈의 List이 리턴 됨.)
	 */
	protected static ArrayList<PopupNoticeData> filterNoticeList(Context context, 
																ArrayList<PopupNoticeData> noticeList) {
		return filterNoticeList(context, noticeList, null);
	}
	
	/**
	 * Filter notice list with additional filter.
	 * @param context
	 * @param noticeList
	 * @param filter
	 * @return Filtered notice list.
	 */
	protected static ArrayList<PopupNoticeData> filterNoticeList(Context context
										, ArrayList<PopupNoticeData> noticeList
										, AdditionalPopupNoticeFilter filter)
	{
		ArrayList<PopupNoticeData> listRet = new ArrayList<PopupNoticeData>();
		PopupNoticeData tempData;
		
		// A null or empty input gives an empty list, never null.
		if ((noticeList != null) && (noticeList.size() > 0)) {
			int count = noticeList.size();
			
			if (filter == null) {
				for (int i = 0; i < count; i++) {
					tempData = noticeList.get(i);
					
					if (isAvailableNotice(context, tempData)) {
						listRet.add(tempData);
					} 
				}
			} else {
				for (int i = 0; i < count; i++) {
					tempData = noticeList.get(i);
					
					// The extra filter is asked only about notices that already passed
					// isAvailableNotice.
					if ( isAvailableNotice(context, tempData)
							&& (filter.isAvailable(tempData))) {
						listRet.add(tempData);
					}
				}
			}
		}
		
		return listRet;
	}
	
	/**
	 * A caller-supplied condition applied on top of the built-in availability checks.
	 */
	protected static interface AdditionalPopupNoticeFilter
	{
		public boolean isAvailable(PopupNoticeData popupNoticeData);
		
	}
	
	/**
	 * merge multiple update notice to a notice or none.
	 * Caution: This method modify given 'input' list.
	 * @param inoutNoticeList	the list of notices
	 * @return	A list of copies of the update notices that were found. It returns null if the given list is null or empty.
	 */
	protected static ArrayList<PopupNoticeData> mergeUpdateNotices(
			ArrayList<PopupNoticeData> inoutNoticeList) {
		
		ArrayList<PopupNoticeData> removedUpdateNotice = null;
		
		if ((inoutNoticeList != null) && (inoutNoticeList.size() > 0)) {
			// Works on a LinkedList copy so removal during iteration and addFirst are cheap. The
			// input list is rewritten only when an UPDATE notice exists. A non-empty list with no
			// UPDATE notice returns an empty list and is left unchanged.
			LinkedList<PopupNoticeData> noticeList = new LinkedList<PopupNoticeData>(inoutNoticeList);

			removedUpdateNotice = new ArrayList<PopupNoticeData>();
			PopupNoticeData baseUpdateNoticeData = null;
			PopupNoticeData tempNoticeData = null;

			// find latestUpdateNotice
			ListIterator<PopupNoticeData> iterator = noticeList.listIterator();
			while (iterator.hasNext()) {
				tempNoticeData = iterator.next();
				if (tempNoticeData.getType() == PopupNoticeType.UPDATE) {
					// The first UPDATE notice stays in place as the merge target. Each later one
					// is merged into it and removed, so at most one UPDATE notice remains. Every
					// returned copy is taken before that notice is changed by a merge.
					if (baseUpdateNoticeData == null) {
						baseUpdateNoticeData = tempNoticeData;
						removedUpdateNotice.add(new PopupNoticeData(tempNoticeData));
					} else {
						mergeNoticeData(tempNoticeData, baseUpdateNoticeData);
						removedUpdateNotice.add(new PopupNoticeData(tempNoticeData));
						iterator.remove();
					}
				}
			}

			if (baseUpdateNoticeData != null) {
				// A forced update notice becomes the first element of the list.
				if (baseUpdateNoticeData.isForceUpdate()) {
					// Moves the forced update notice to the front; the order of the other notices
					// is kept.
					noticeList.remove(baseUpdateNoticeData);
					noticeList.addFirst(baseUpdateNoticeData);
				}

				inoutNoticeList.clear();
				inoutNoticeList.addAll(noticeList);
			}
		} else {
			removedUpdateNotice = null;
		}

		return removedUpdateNotice;
	}

	/**
	 * 해당 공지사항이 사용이 가능한 공지사항인지를 확인해준다.
	 * @param context
	 * @param notice					확인할 MernotiData
	 * @return true, 사용 가능한 공지사항,false는 사용 불가능.
	 */
	protected static boolean isAvailableNotice(Context context
										, PopupNoticeData notice) {
		// Checks run in order and the first failure decides. The read-history and package lookups
		// run only for notices that are opened, typed and OS-matched.
		boolean ret = false;
		
		if (notice == null) {
			logIfDebugMode("PopupNoticeUtil isAvailableNotice() : A notice is filtered by null.");
		} else if (notice.getStatus() != PopupNoticeStatus.OPENED) {
			logIfDebugMode("PopupNoticeUtil isAvailableNotice() A notice is filtered by not opened status.");
		} else if (notice.getType() == PopupNoticeType.UNDEFINED) {
			logIfDebugMode("PopupNoticeUtil isAvailableNotice() A notice is filtered by undefined notice type.");
		} else if (isValidOsVersion(notice) == false) {
			logIfDebugMode("PopupNoticeUtil isAvailableNotice() A notice is filtered by different android os version.");
		} else if (isReadNoticeSeq(context, notice.getSeq()) == true) {
			logIfDebugMode("PopupNoticeUtil isAvailableNotice() A notice is filtered by already read.");
		} else if (isValidUpdateNotice(context, notice) == false) {
			logIfDebugMode("PopupNoticeUtil isAvailableNotice() A notice is filtered by invalid target update version.");
		} else if (!isValidData(notice.getStartDate(), notice.getEndDate())) {
			logIfDebugMode("PopupNoticeUtil isAvailableNotice() A notice is filtered by date.");
		} else {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * give two dates to check current time is in between the date or not.
	 * @param startTime	Start date	 
	 * @param endTime  	End date
	 * @return 		  		boolean	(true )Open Date	<= Current Date <= Close Date
	 *                              (false )otherwise
	 */
	protected static boolean isValidData(long startTime, long endTime) {
		boolean ret = false;

		long currTime 	= System.currentTimeMillis();
		// Both bounds are inclusive. Dates that failed to parse are 0, so an unparsable close date
		// always fails, and an unparsable open date never blocks.
		ret 			= (currTime 	>= startTime) && (currTime 	<= endTime);

		return ret;
	}
	
	/**
	 * 읽은 공지사항의  seq.를 DB 추가한다. 
	 * @param context
	 * @param seq	  공지사항의 seq
	 * @param interval
	 */
	protected static void addReadNoticeSeq(Context context, String seq,
												float interval) {
		// Stores the read time as now, together with the interval in hours, keyed by seq.
		PopupNoticePrefDBHelper noticeDBHelper = new PopupNoticePrefDBHelper(context);
		noticeDBHelper.insertOrUpdate(seq, System.currentTimeMillis(), interval);
	}
	
	/**
	 * seq.의 공지사항을 읽은 공지라면 true 리턴
	 * 확인하기 위해서는 context 가 필요
	 * @param context
	 * @param seq     확인할 공지사항의 seq
	 * @return        boolean true : 읽은 공지사항, false : 읽지 않은 공지사항
	 */
	protected static boolean isReadNoticeSeq(Context context, String seq) {
		boolean ret = false;
		
		PopupNoticePrefDBHelper noticeDBHelper = new PopupNoticePrefDBHelper(context);
		PopupNoticePrefDBHelper.NoticePrefData data = noticeDBHelper.select(seq);
		
		if (data != null) {
			final long currTime = System.currentTimeMillis();
			
			// A stored interval of 0 means the notice stays read forever.
			if (data.interval == 0) { // no display interval: once read, never shown again
				ret = true;
			} else if ((currTime  - data.timeStamp) > (data.interval * ONE_HOUR_MILLI)) {
				// interval (in hours) has passed since it was read
				ret = false;
			} else { // display 안 하도록
				ret = true;
			}
			
		}
		
		return ret;
	}
	
	/**
	 * check if os version is valid version or not
	 * @param notice	notice whose os version list is in "ALL", "4.1, 4.2 ..." format
	 * @return boolean	true : When all versions was selected or same version with device os version is in the list
	 *                  false : for otherwise (cannot find any same os version)
	 */
	protected static boolean isValidOsVersion(PopupNoticeData notice) {
		boolean ret = false;

		String originalOSVersion = android.os.Build.VERSION.RELEASE;
		String OSVersion = originalOSVersion;
		
		// Trims the device version to compare with the notice list: "4.1.2" becomes "4.1",
		// "10.0.1" becomes "10.0", and "4.10" stays "4.10". Versions shorter than three
		// characters, such as "12", are kept whole.
		if (originalOSVersion.length() > 3) {
			String fourthDigit = originalOSVersion.substring(3, 4);
			try {
				Integer.parseInt(fourthDigit);
				OSVersion = originalOSVersion.substring(0, 4);
			} catch (Exception e) {
				OSVersion = originalOSVersion.substring(0, 3);
			}
		} else if (originalOSVersion.length() >= 3) {
			OSVersion = originalOSVersion.substring(0, 3);
		}
		
		// The list is split on commas only. A token, with surrounding spaces trimmed, matches when
		// it equals "ALL" or the trimmed device version, ignoring case.
		StringTokenizer st = new StringTokenizer(notice.getOsVersion(), ",");
		String token;

		while (st.hasMoreTokens()) {
			token = st.nextToken().trim();
			
			if (token.equalsIgnoreCase(APP_VERSION_ALL)) {
				ret = true;
				break;
			}

			if (OSVersion.equalsIgnoreCase(token) == true) {
				ret = true;
				break;
			}
		}

		return ret;
	}
	
	/**
	 * Passes when the app version name is empty or the notice has no target version. A forced
	 * update whose linkURL is null or shorter than 3 characters fails. Otherwise it passes only
	 * when the app is older than the target.
	 */
	protected static boolean isValidUpdateNotice(Context context, PopupNoticeData notice) {
		boolean ret = false;
		PackageInfo pInfo;
		
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is looked up; a lookup failure is rethrown unchecked.
			throw new RuntimeException("Corrupted .apk", e);
		}
		
		String appVersion = pInfo.versionName;
		
		if ((appVersion == null) || appVersion.length() <= 0) {
			ret = true;
		} else {
			String updateVersion = notice.getUpdateVersion();
			if ((updateVersion == null) || (updateVersion.length() <= 0)) {
				ret = true;
			} else if (notice.isForceUpdate() && (notice.getLinkURL() == null || notice.getLinkURL().length() < 3 ) ) {
				// 강제 업데이트는 linkURL 없으면 출력하지 않는다.
				ret = false;
			} else {
				ret = checkNewerVersion(appVersion, updateVersion);
			}
		}
		
		return ret;
	}
	
	/**
	 * Skips tokens that are not integers and returns null once the tokenizer runs out.
	 */
	private static Integer getNextDigit(StringTokenizer st) {
		Integer integer = null;

		while (st.hasMoreTokens()) {
			try {
				integer = Integer.parseInt(st.nextToken());
				break;
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}

		return integer;
	}
	
	/**
	 * Lowercase letters, '.' and '-' are separators, so "3.0.9-beta" compares as 3, 0, 9. The
	 * method returns true only if the target is newer: "3.0" vs "3.0.9" is true, "3.1" vs "3.0.9"
	 * is false, and equal versions are false. The loop ends because every pass consumes tokens and
	 * stops once the target runs out.
	 */
	private static boolean checkNewerVersion(String pCurrentVersion, String pTargetVersion) {
		boolean ret = false;
		
		StringTokenizer stApp = new StringTokenizer(pCurrentVersion, "abcdefghijklmnopqrstuvwxyz.-");
		StringTokenizer stNotice = new StringTokenizer(pTargetVersion, "abcdefghijklmnopqrstuvwxyz.-");
		
		Integer appVer;
		Integer noticeVer;
		
		do {
			appVer = getNextDigit(stApp);
			noticeVer = getNextDigit(stNotice);
			
			if (noticeVer == null) {	// ex: 3.0.9 <=> 3.0 인 경우, 3.0.9 가 새 버전
				break;
			}
			if (appVer == null) {		// ex: 3.0 <=> 3.0.9 인 경우, 3.0.9 가 새 버전
				ret = true;
				break;
			}
			
			if (appVer < noticeVer) {
				ret = true;
				break;
			}
			
			if (appVer > noticeVer) {
				break;
			}

		} while (true);
		
		return ret;
	}
	
	/**
	 * Convert API date format to time in milli second.
	 * format : yyyy-MM-dd'T'HH:mm:ssz
	 * @param date
	 * @return time in milli second, or 0 if the date cannot be parsed.
	 */
	protected static long convertAPIDateToTimeMilli(String date)
	{
		long ret;
		
		// A clone is used because SimpleDateFormat keeps parse state and must not be shared
		// between calls. Null or malformed input gives 0.
		SimpleDateFormat dateFormat = (SimpleDateFormat) DATE_FORAMT.clone();
		try {
			Date d = dateFormat.parse(date);
			ret = d.getTime();
		} catch (Exception e) {
			e.printStackTrace();
			ret = 0;
		}
		
		return ret;
	}
	
	/**
	 * from 에 속성 값을 to에 복사 해준다. 
	 * @param from
	 * @param to
	 * @return true if the values of from were copied to to.
	 */
	private static boolean mergeNoticeData(PopupNoticeData from, PopupNoticeData to)
	{
		boolean ret = false;
		
		// The smallest non-zero interval wins, and the result is 0 only if both are 0. For
		// example, 0 and 24 give 24; 12 and 24 give 12.
		float intervalTo 	= to.getDisplayInterval();
		float intervalFrom 	= from.getDisplayInterval();
		
		if (intervalFrom != 0) {
			if (intervalTo == 0) {
				intervalTo = intervalFrom;
			} else {
				intervalTo = Math.min(intervalFrom, intervalTo);
			}
			
		} 

		boolean bForceUpdate = to.isForceUpdate() || from.isForceUpdate();
		
		// from이	최신의 버전일 경우만 값을 복사 해 준다.		
		if (checkNewerVersion(to.getUpdateVersion(), from.getUpdateVersion())) {
			to.copyFrom(from);
			ret = true;
		}
		
		to.setDisplayInterval(intervalTo);
		to.setForceUpdate(bForceUpdate);
		
		return ret;
	}
	
	private static void logIfDebugMode(String msg) {
		if (AppConfig.isDebug()) {
			Log.v("PopupNotice", msg);
		}
	}
}

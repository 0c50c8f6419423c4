package jp.quatenex.common.android.popupnotice;

/**
 * Enum for indicates the status of the notice.
 */
public enum PopupNoticeStatus {
	/**
	 * It means the notice is open and running.
	 */
	OPENED,
	/**
	 * It means the notice is closed.
	 */
	CLOSED,
	/**
	 * It means the notice is scheduled and not running yet.
	 */
	SCHEDULED,
	
	/**
	 * it means the notice's status is none or unknown.
	 */
	NONE;
	
	/**
	 * Matching is case-sensitive. Null, "Opened" or any other text gives NONE.
	 */
	public static PopupNoticeStatus convertFromAPIString(String status) {
		PopupNoticeStatus ret = NONE;
		
		if (status == null) {
			ret = NONE;
		} else if (status.equals("opened")) {
			ret = OPENED;
		} else if (status.equals("closed")) {
			ret = CLOSED;
		} else if (status.equals("scheduled")) {
			ret = SCHEDULED;
		}
		
		return ret;
	}

}

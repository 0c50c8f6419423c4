package jp.quatenex.common.android.popupnotice;

/**
 * Enum for indicates type of the notice.
 */
public enum PopupNoticeType {

	/**
	 * The purpose of the notice is for update. With this,You can recommend or force user to update the version of the application. 
	 */
	UPDATE,
	
	/**
	 * The purpose of the notice is for generic message.
	 */
	NORMAL,
	/**
	 * The purpose of the notice is for the event, shown as a popup.
	 */
	EVENT_POPUP,
	
	/**
	 * The purpose of the notice is for the event, shown as a page.
	 */
	EVENT_PAGE,
	
	/**
	 * The purpose of the notice is to show the server is under maintenance.
	 */
	MAINTENANCE,
	
	/**
	 * The notice type is undefined.
	 */
	UNDEFINED;

	/**
	 * Maps the numeric type code from the API: 1 is NORMAL, 2 UPDATE, 3 EVENT_POPUP, 4 EVENT_PAGE
	 * and 9 MAINTENANCE.
	 */
	public static PopupNoticeType convertFromAPIString(String index) {
		PopupNoticeType ret;
		// Null or non-numeric input leaves type at 0, which falls to UNDEFINED the same way as any
		// unlisted code.
		int type = 0;
		try {
			type = Integer.parseInt(index);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}

		switch(type) {
		case 1:
			ret = PopupNoticeType.NORMAL; 
			break;
		case 2:
			ret = PopupNoticeType.UPDATE; 
			break;
		case 3:
			ret = PopupNoticeType.EVENT_POPUP; 
			break;
		case 4:
			ret = PopupNoticeType.EVENT_PAGE; 
			break;
		case 9:
			ret = PopupNoticeType.MAINTENANCE; 
			break;
		default :
			ret = PopupNoticeType.UNDEFINED; 
		}

		return ret;
	}

}

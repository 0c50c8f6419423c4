/*
 * Supplies English text by returning one fixed constant from each abstract getter of
 * BBSNoticeResources, so a caller that holds the base type gets these strings without knowing the
 * language.
 */
package jp.quatenex.common.android.bbsnotice.res;

public class BBSNoticeResourcesEN extends BBSNoticeResources {
	public static final String STRING_EN_TITLE = "Notice";
	public static final String STRING_EN_LOADING_TEXT = "Now Loading...";
	public static final String STRING_EN_FETCHING_MORE = "More...";
	public static final String STRING_EN_NO_NOTICES = "No Notices.";
	/**
	 * The server error breaks onto two lines with \n, while the network error stays on a single
	 * line.
	 */
	public static final String STRING_EN_FETCHING_ERROR = "Server error.\nPlease try again later.";
	public static final String STRING_EN_NETWORK_ERROR = "Connect error. Please make sure that you have network connectivity and try again.";
	public static final String STRING_EN_ALL_NOTICE_SHOWN = "No more articles.";
	
	@Override
	public String getTitleString() {
		return STRING_EN_TITLE;
	}

	@Override
	public String getLoadingString() {
		return STRING_EN_LOADING_TEXT;
	}

	@Override
	public String getFetchingMoreString() {
		return STRING_EN_FETCHING_MORE;
	}

	@Override
	public String getNoNoticesString() {
		return STRING_EN_NO_NOTICES;
	}

	@Override
	public String getServerErrorString() {
		return STRING_EN_FETCHING_ERROR;
	}

	@Override
	public String getNetworkErrorString() {
		return STRING_EN_NETWORK_ERROR;
	}

	@Override
	public String getAllNoticeShown() {
		return STRING_EN_ALL_NOTICE_SHOWN;
	}
}

/*
 * Supplies one fixed set of the notice screen's strings by returning one constant from each
 * abstract getter of BBSNoticeResources. The values are written as Unicode escapes, which the Java
 * compiler turns into characters, so the source holds only ASCII. Both the server error and
 * network error strings contain a \n that splits them onto two lines, and the loading and
 * fetching-more strings end in an ASCII ellipsis.
 */
package jp.quatenex.common.android.bbsnotice.res;

public class BBSNoticeResourcesCHSimplified extends BBSNoticeResources {
	public static final String STRING_ZH_CN_TITLE = "\u901A\u77E5";
	public static final String STRING_ZH_CN_LOADING_TEXT = "\u6B63\u5728\u52A0\u8F7D\u4E2D...";
	public static final String STRING_ZH_CN_FETCHING_MORE = "\u663E\u793A\u66F4\u591A...";
	public static final String STRING_ZH_CN_NO_NOTICES = "\u8FD8\u6CA1\u6709\u53EF\u4EE5\u663E\u793A\u7684\u901A\u77E5\u4FE1\u606F\u3002";
	public static final String STRING_ZH_CN_FETCHING_ERROR = "\u670D\u52A1\u5668\u53D1\u751F\u9519\u8BEF\u3002\n\u8BF7\u7A0D\u540E\u518D\u8BD5\u3002";
	public static final String STRING_ZH_CN_NETWORK_ERROR = "\u65E0\u6CD5\u8FDE\u63A5\u670D\u52A1\u5668\u3002\n\u8BF7\u786E\u8BA4\u7F51\u7EDC\u8FDE\u63A5\u3002";
	public static final String STRING_ZH_CN_ALL_NOTICE_SHOWN = "\u6CA1\u6709\u66F4\u591A\u53EF\u663E\u793A\u7684\u5185\u5BB9\u3002";
	
	@Override
	public String getTitleString() {
		return STRING_ZH_CN_TITLE;
	}

	@Override
	public String getLoadingString() {
		return STRING_ZH_CN_LOADING_TEXT;
	}

	@Override
	public String getFetchingMoreString() {
		return STRING_ZH_CN_FETCHING_MORE;
	}

	@Override
	public String getNoNoticesString() {
		return STRING_ZH_CN_NO_NOTICES;
	}

	@Override
	public String getServerErrorString() {
		return STRING_ZH_CN_FETCHING_ERROR;
	}

	@Override
	public String getNetworkErrorString() {
		return STRING_ZH_CN_NETWORK_ERROR;
	}

	@Override
	public String getAllNoticeShown() {
		return STRING_ZH_CN_ALL_NOTICE_SHOWN;
	}
}

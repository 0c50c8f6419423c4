/*
 * Supplies one fixed set of the notice screen's strings by returning one constant from each
 * abstract getter of BBSNoticeResources. The values are written as Unicode escapes that the
 * compiler turns into characters, and both error strings contain a \n line break.
 */
package jp.quatenex.common.android.bbsnotice.res;

public class BBSNoticeResourcesCHTranditional extends BBSNoticeResources {
	/**
	 * The title and loading constants use exactly the same escape sequences as the matching
	 * constants in BBSNoticeResourcesCHSimplified, so those two strings are identical in both
	 * sets.
	 */
	public static final String STRING_ZH_TW_TITLE = "\u901A\u77E5";
	public static final String STRING_ZH_TW_LOADING_TEXT = "\u6B63\u5728\u52A0\u8F7D\u4E2D...";
	public static final String STRING_ZH_TW_FETCHING_MORE = "\u986F\u793A\u66F4\u591A...";
	public static final String STRING_ZH_TW_NO_NOTICES = "\u9084\u6C92\u6709\u53EF\u4EE5\u986F\u793A\u7684\u901A\u77E5\u4FE1\u606F\u3002";
	public static final String STRING_ZH_TW_FETCHING_ERROR = "\u670D\u52D9\u5668\u767C\u751F\u932F\u8AA4\u3002\n\u8ACB\u7A0D\u5F8C\u518D\u8A66\u3002";
	public static final String STRING_ZH_TW_NETWORK_ERROR = "\u7121\u6CD5\u9023\u63A5\u670D\u52D9\u5668\u3002\n\u8ACB\u78BA\u8A8D\u7DB2\u7D61\u9023\u63A5\u3002";
	public static final String STRING_ZH_TW_ALL_NOTICE_SHOWN = "\u6C92\u6709\u66F4\u591A\u53EF\u986F\u793A\u7684\u5167\u5BB9\u3002";
	
	@Override
	public String getTitleString() {
		return STRING_ZH_TW_TITLE;
	}

	@Override
	public String getLoadingString() {
		return STRING_ZH_TW_LOADING_TEXT;
	}

	@Override
	public String getFetchingMoreString() {
		return STRING_ZH_TW_FETCHING_MORE;
	}

	@Override
	public String getNoNoticesString() {
		return STRING_ZH_TW_NO_NOTICES;
	}

	@Override
	public String getServerErrorString() {
		return STRING_ZH_TW_FETCHING_ERROR;
	}

	@Override
	public String getNetworkErrorString() {
		return STRING_ZH_TW_NETWORK_ERROR;
	}

	@Override
	public String getAllNoticeShown() {
		return STRING_ZH_TW_ALL_NOTICE_SHOWN;
	}
}

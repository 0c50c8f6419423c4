/*
 * Supplies one fixed set of the notice screen's strings by returning one constant from each
 * abstract getter of BBSNoticeResources. The values are written as Unicode escapes, which the Java
 * compiler turns into characters, so the source stays ASCII while the strings hold non-Latin text.
 */
package jp.quatenex.common.android.bbsnotice.res;

public class BBSNoticeResourcesJA extends BBSNoticeResources {
	public static final String STRING_JA_TITLE = "\u304A\u77E5\u3089\u305B";
	public static final String STRING_JA_LOADING_TEXT = "\u8AAD\u8FBC\u4E2D...";
	public static final String STRING_JA_FETCHING_MORE = "\u3055\u3089\u306B\u8AAD\u307F\u8FBC\u3080...";
	public static final String STRING_JA_NO_NOTICES = "\u307E\u3060\u8868\u793A\u3067\u304D\u308B\u304A\u77E5\u3089\u305B\u304C\u3042\u308A\u307E\u305B\u3093\u3002";
	/**
	 * Both error strings here contain a \n, so the screen shows each of them as two lines.
	 */
	public static final String STRING_JA_FETCHING_ERROR = "\u30B5\u30FC\u30D0\u30FC\u306B\u30A8\u30E9\u30FC\u304C\u767A\u751F\u3057\u307E\u3057\u305F\u3002\n\u3057\u3070\u3089\u304F\u7D4C\u3063\u3066\u304B\u3089\u3082\u3046\u4E00\u5EA6\u304A\u8A66\u3057\u304F\u3060\u3055\u3044\u3002";
	public static final String STRING_JA_NETWORK_ERROR = "\u30B5\u30FC\u30D0\u30FC\u3078\u63A5\u7D9A\u3067\u304D\u307E\u305B\u3093\u3002\n\u30A4\u30F3\u30BF\u30FC\u30CD\u30C3\u30C8\u63A5\u7D9A\u3092\u78BA\u8A8D\u3057\u3066\u304F\u3060\u3055\u3044\u3002";
	public static final String STRING_JA_ALL_NOTICE_SHOWN = "\u3053\u308C\u4EE5\u4E0A\u8868\u793A\u3059\u308B\u5185\u5BB9\u306F\u3042\u308A\u307E\u305B\u3093\u3002";
	
	@Override
	public String getTitleString() {
		return STRING_JA_TITLE;
	}

	@Override
	public String getLoadingString() {
		return STRING_JA_LOADING_TEXT;
	}

	@Override
	public String getFetchingMoreString() {
		return STRING_JA_FETCHING_MORE;
	}

	@Override
	public String getNoNoticesString() {
		return STRING_JA_NO_NOTICES;
	}

	@Override
	public String getServerErrorString() {
		return STRING_JA_FETCHING_ERROR;
	}

	@Override
	public String getNetworkErrorString() {
		return STRING_JA_NETWORK_ERROR;
	}

	@Override
	public String getAllNoticeShown() {
		return STRING_JA_ALL_NOTICE_SHOWN;
	}
}

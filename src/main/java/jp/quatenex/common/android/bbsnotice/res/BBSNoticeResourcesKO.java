/*
 * Supplies one fixed set of the notice screen's strings by returning one constant from each
 * abstract getter of BBSNoticeResources. The values are Unicode escapes that the compiler turns
 * into characters, and plain ASCII spaces, periods and ellipses are written directly among them.
 */
package jp.quatenex.common.android.bbsnotice.res;

public class BBSNoticeResourcesKO extends BBSNoticeResources {
	public static final String STRING_KO_TITLE = "\uACF5\uC9C0\uC0AC\uD56D";
	public static final String STRING_KO_LOADING_TEXT = "\uB85C\uB529 \uC911...";
	public static final String STRING_KO_FETCHING_MORE = "\uB354\uBCF4\uAE30...";
	public static final String STRING_KO_NO_NOTICES = "\uACF5\uC9C0\uC0AC\uD56D\uC774 \uC5C6\uC2B5\uB2C8\uB2E4.";
	/**
	 * The server and network error strings each contain a \n, so each is shown as two lines.
	 */
	public static final String STRING_KO_FETCHING_ERROR = "\uC11C\uBC84\uC5D0 \uC5D0\uB7EC\uAC00 \uBC1C\uC0DD\uD558\uC600\uC2B5\uB2C8\uB2E4.\n\uC7A0\uC2DC \uD6C4 \uB2E4\uC2DC \uC2DC\uB3C4\uD574\uBCF4\uC138\uC694.";
	public static final String STRING_KO_NETWORK_ERROR = "\uC11C\uBC84\uC5D0 \uC811\uC18D\uD560 \uC218 \uC5C6\uC2B5\uB2C8\uB2E4.\n\uB124\uD2B8\uC6CC\uD06C \uC0C1\uD0DC\uB97C \uD655\uC778\uD574\uC8FC\uC138\uC694.";
	public static final String STRING_KO_ALL_NOTICE_SHOWN = "\uB354 \uC774\uC0C1 \uD45C\uC2DC\uD560 \uB0B4\uC6A9\uC774 \uC5C6\uC2B5\uB2C8\uB2E4.";
	
	@Override
	public String getTitleString() {
		return STRING_KO_TITLE;
	}

	@Override
	public String getLoadingString() {
		return STRING_KO_LOADING_TEXT;
	}

	@Override
	public String getFetchingMoreString() {
		return STRING_KO_FETCHING_MORE;
	}

	@Override
	public String getNoNoticesString() {
		return STRING_KO_NO_NOTICES;
	}

	@Override
	public String getServerErrorString() {
		return STRING_KO_FETCHING_ERROR;
	}

	@Override
	public String getNetworkErrorString() {
		return STRING_KO_NETWORK_ERROR;
	}

	@Override
	public String getAllNoticeShown() {
		return STRING_KO_ALL_NOTICE_SHOWN;
	}
}

package jp.quatenex.android.artist.ygfamily.settings.account;

public class AccountConstant {
	// 웹뷰에서 사용자 정보를 수정할수 있는 상수(쿠키정보를 웹뷰에 set할때 필요한 정보)
	public static final String MODIFY_ACCOUNT_INFO_URL = "http://localhost:18080/m/myInfo?fromUrl=NJAppYgfamily://";
	public static final String COOKIE_DOMAIN = "http://localhost:18080";
	/**
	 * Extra cookie written after the login cookies every time they are copied into the WebView.
	 */
	public static final String FROM_COOKIE = "NJID_SAT=android_ygfamily";
}

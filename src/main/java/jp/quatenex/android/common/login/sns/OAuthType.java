/*
 * Maps each service to its code string, and classifies code strings by looking them up through
 * get().
 */
package jp.quatenex.android.common.login.sns;

/**
 * The services an account can be linked to. FACEBOOK and TWITTER sign in with OAuth; LIVEDOOR,
 * YAHOO and NAVER_JAPAN with OpenID; LINE with its own SDK.
 */
public enum OAuthType {
	FACEBOOK("facebook"),
	TWITTER("twitter"),
	LINE("line"),
	LIVEDOOR("livedoor"),
	YAHOO("yahoo"),
	NAVER_JAPAN("naverjapan");

	public final String code;

	OAuthType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @return the type with this code, or null
	 */
	public static OAuthType get(String code) {
		// Compares case-sensitively, so "Facebook" and null both give null.
		for (OAuthType type : values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Example: "twitter" gives true, while "line" and unknown codes give false; LINE counts as
	 * neither OAuth nor OpenID here.
	 */
	public static boolean isOAuthCode(String code) {
		OAuthType type = get(code);
		return type == FACEBOOK || type == TWITTER;
	}

	public static boolean isOpenIdCode(String code) {
		OAuthType type = get(code);
		return type == LIVEDOOR || type == YAHOO || type == NAVER_JAPAN;
	}
}

/*
 * Resolves the server address, locale and service name that the version checker uses. The
 * three-argument constructor maps the phase to one of three fixed addresses and passes everything
 * to init, which normalizes the locale. The two-argument constructor only defaults the phase to
 * RELEASE. After construction an instance is read-only through its getters.
 */
package jp.quatenex.common.android.versioninfo;

import java.util.Locale;

import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.android.commons.lang.StringUtils;

/**
 * VersionInfoManager 를 사용하기 위한 설정.<br>
 * 어플리케이션 id, 국가설정, phase 설정이 가능하다.<br>
 * 
 * 
 */
public class VersionInfoConfig {

	// 알파(테스트) 서버 주소
	private static final String HOST_URL_ALPHA = "http://alpha.appnotice.example:20093/app/get"; 
	// 베타 서버 주소
	private static final String HOST_URL_BETA = "http://beta.appnotice.example/app/get"; 
	// 실제 배포시 서버 주소
	private static final String HOST_URL_REAL = "http://localhost:18080/app/get"; 

	// 기본 언어(영어)
	public static final String DEFAULT_LANGUAGE = "en";
	// 기본 locale(영어)
	public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

	private String mServiceName;
	private Locale mLocale;
	private String mHostUrl;

	/**
	 * 어플리케이션 id 와 Locale 을 이용하여 설정정보 객체를 생성한다.<br>
	 * 
	 * @param serviceName 어플리케이션 아이디.<br>
	 * @param locale 설정할 locale.<br>
	 */
	public VersionInfoConfig(String serviceName, Locale locale) {
		this(serviceName, locale, Phase.RELEASE);
	}

	/**
	 * 어플리케이션 id 와 Locale 을 이용하여 설정정보 객체를 생성한다.<br>
	 * 
	 * @param serviceName 어플리케이션 아이디.<br>
	 * @param locale 설정할 locale.<br>
	 * @param phase 서비스 페이즈.<br>
	 */
	public VersionInfoConfig(String serviceName, Locale locale, Phase phase) {
		String hostUrl = null;
		// LOCAL falls through and shares the ALPHA address. A phase not listed here leaves hostUrl
		// null, and a null phase makes the switch throw NullPointerException.
		switch (phase) {
			case LOCAL:
			case ALPHA:
				hostUrl = HOST_URL_ALPHA;
				break;
			case BETA:
				hostUrl = HOST_URL_BETA;
				break;
			case RELEASE:
				hostUrl = HOST_URL_REAL;
				break;
		}
		
		init(serviceName, locale, hostUrl);
	}

	/**
	 * 설정된 어플리케이션 id 를 반환한다.<br>
	 */
	public String getServiceName() {
		return mServiceName;
	}

	/**
	 * 설정된 Locale 을 반환한다.<br>
	 */
	public Locale getLocale() {
		return mLocale;
	}

	/**
	 * 설정된 언어코드 ja, ko, en, zh 를 반환한다.<br>
	 */
	public String getLanguageCode() {
		// This is always a language init allowed, lowercased by the Locale constructor: ja, ko,
		// zh, or otherwise en.
		return mLocale.getLanguage();
	}

	/**
	 * 설정된 호스트 URL 을 반환한다.<br>
	 */
	public String getHostUrl() {
		return mHostUrl;
	}

	/**
	 * A null locale falls back to English. An empty language becomes en, which then fails the
	 * check below and also gives English. Only ja, ko and zh, compared ignoring case, keep their
	 * country: Locale("KO", "kr") ends up as ko_KR, while fr_FR becomes plain English with no
	 * country.
	 */
	private void init(String serviceName, Locale locale, String hostUrl) {
		if (locale == null) {
			locale = DEFAULT_LOCALE;
		}
		String lng = locale.getLanguage();
		String country = locale.getCountry();
		if (StringUtils.isEmpty(lng)) {
			lng = DEFAULT_LANGUAGE;
		}
		if (country == null) {
			country = "";
		}

		// 4개 언어에 대해서만 지원한다
		if (!lng.equalsIgnoreCase("ja") &&
				!lng.equalsIgnoreCase("ko") &&
				!lng.equalsIgnoreCase("zh")) {
			// 지원하지 않는 언어라면 기본 en 으로 설정한다
			mLocale = DEFAULT_LOCALE;
		} else {
			mLocale = new Locale(lng, country);
		}

		mServiceName = serviceName;
		mHostUrl = hostUrl;
	}
}

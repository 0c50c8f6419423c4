/*
 * Sets up the login module's defaults. setDefaultSetting stores the context in LoginConfig,
 * initializes NstatFactory with PAGE_TYPE and NSTAT_VER, passes its session and event factories to
 * LoginConfig, then initializes the HTTP client with the session appId. getLoginInfo delegates to
 * LoginFacade.
 */
package jp.quatenex.common.android.login;

import android.content.Context;

import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.android.commons.nstat.SessionFactory;

public class LoginInfoHelper {

	private static final String PAGE_TYPE = "androidapp.login";
	private static final int NSTAT_VER = 1;
	
	/**
	 * @return the persisted login info.
	 */
	public static PersistentLoginInfo getLoginInfo() {
		return LoginFacade.getLoginInfo();
	}

	/**
	 * Login内で個別に使用されているNstat系のインスタンスをセットする
	 * @param context　アプリケーションコンテキスト（ApplicationContext）
	 */
	public static void setDefaultSetting(Context context){
		LoginConfig.setContext(context);

		NstatFactory.init(context, PAGE_TYPE, NSTAT_VER);
		LoginConfig.setSessionFactory(NstatFactory.getSessionFactory());
		LoginConfig.setEventFactory(NstatFactory.getEventFactory());
        
		SessionFactory sessionFactory = LoginConfig.getSessionFactory();
		// Skipped when NstatFactory yields no session factory or no session, which leaves the HTTP
		// client uninitialized.
		if (sessionFactory != null && sessionFactory.getSession() != null) {
			HandyHttpClientImpl.init(context, sessionFactory.getSession().appId);
		}
	}
}

/*
 * Fire-and-forget: each execute() call starts a new thread and posts the udid with the shared
 * login cookies. The udid is stored in prefs only when the reply's result is SUCCESS; any other
 * reply or an error leaves prefs unchanged.
 */
package jp.quatenex.android.common.login.manager;

import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.common.android.login.LoginFacade;

import org.json.JSONObject;

/**
 * Sends the device id of the logged-in user to the sign-in service on a worker thread, and saves it
 * once the service took it.
 */
public class SendUdidManager {

	private static final LogObject LOG = new LogObject("login");

	private final String udid;

	public SendUdidManager(String udid) {
		this.udid = udid;
	}

	public void execute() {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject reply = LoginHelperImpl.post("/udid", LoginFacade.getLoginCookieStore(), "udid", udid);
					if ("SUCCESS".equals(reply.optString("result"))) {
						LoginFacade.saveUdidInPrefs(udid);
					}
				} catch (Exception e) {
					// Failures, including a null reply, are only logged; nothing is retried.
					LOG.error("send udid", e);
				}
			}
		}.start();
	}
}

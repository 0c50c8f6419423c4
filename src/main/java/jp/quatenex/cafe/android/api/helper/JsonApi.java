/*
 * Sends a JSON body to the server and returns the response text. The four wrappers choose POST or
 * PUT on the shared request strategy and serialise their argument. getJsonString then sets the
 * headers and body on that strategy, attaches the login cookies when logged in, and fetches the
 * base URL plus subUrl through an error-aware client, so error bodies throw. The strategy and the
 * header map are instance state that each call rewrites.
 */
package jp.quatenex.cafe.android.api.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.android.common.http.HandyJsonClient;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.cafe.android.ConstFields;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.common.android.login.LoginFacade;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonApi {

	public static final String TAG = "HandyHttpClient";
	private static final LogObject LOG = new LogObject(TAG);

	/**
	 * Used to look up the optional OTHER_APP_ADDITIONAL_HEADER bean, which contributes extra
	 * headers.
	 */
	BeanContainer container = BeanContainerImpl.instance();
	
	protected HttpHeaderAppendableJsonRequestStrategy httpJsonRequestStrategy = new HttpHeaderAppendableJsonRequestStrategy();
	/**
	 * Kept across calls: entries put by one request, including additional headers, stay in the map
	 * for later requests.
	 */
	private HashMap<String, String> headerMap = new HashMap<String, String>();
	
	public String getPostJsonString(String subUrl, JSONObject jsonObject) {
		httpJsonRequestStrategy.setHttpEntity(HttpHeaderAppendableJsonRequestStrategy.HttpType.POST);
		return getJsonString(subUrl, jsonObject.toString());
	}

	public String getPutJsonString(String subUrl, JSONObject jsonObject) {
		httpJsonRequestStrategy.setHttpEntity(HttpHeaderAppendableJsonRequestStrategy.HttpType.PUT);
		return getJsonString(subUrl, jsonObject.toString());
	}
	
	public String getPostJsonString(String subUrl, JSONArray jsonObject) {
		httpJsonRequestStrategy.setHttpEntity(HttpHeaderAppendableJsonRequestStrategy.HttpType.POST);
		return getJsonString(subUrl, jsonObject.toString());
	}

	public String getPutJsonString(String subUrl, JSONArray jsonObject) {
		httpJsonRequestStrategy.setHttpEntity(HttpHeaderAppendableJsonRequestStrategy.HttpType.PUT);
		return getJsonString(subUrl, jsonObject.toString());
	}

	public void setHttpJsonRequestStrategy(
	        HttpHeaderAppendableJsonRequestStrategy httpJsonRequestStrategy) {
		this.httpJsonRequestStrategy = httpJsonRequestStrategy;
	}

	public void setHeaderMap(HashMap<String, String> headerMap) {
		this.headerMap = headerMap;
	}

	/**
	 * When called directly rather than through the wrappers, this uses whatever method the
	 * strategy last had, which is POST by default.
	 */
	public String getJsonString(String subUrl, String jsonStr) {
		HandyHttpClientImpl httpClient = new HandyHttpClientImpl();
		LOG.debug(String.format("getJsonString (subUrl : %s, jsonStr : %s)", subUrl, jsonStr));
		
		headerMap.put("Accept", "application/json");
		headerMap.put("x-client-id", "YOUR_CLIENT_ID");
		headerMap.put("Accept-Encoding", "gzip");
		// The extra headers are put after the fixed ones, so an extra Accept entry replaces
		// application/json here. PutApi does the reverse and sets its fixed headers last.
		if (container.getNullableBean("OTHER_APP_ADDITIONAL_HEADER",
				OtherAppHelper.GetAdditionalHeader.class) != null) {
			Map<String, String> header = container.getBean(
					"OTHER_APP_ADDITIONAL_HEADER",
					OtherAppHelper.GetAdditionalHeader.class)
					.getAdditionalHeader();
			if (header != null) {
				Iterator<String> iter = header.keySet().iterator();
				String key = "";
				while (iter.hasNext()) {
					key = iter.next();
					headerMap.put(key, header.get(key));
				}
			}
		}
		httpJsonRequestStrategy.setHeaderMap(headerMap);
		httpJsonRequestStrategy.setJsonString(jsonStr);
		httpClient.setHttpReqeustStategy(httpJsonRequestStrategy);

		if (LoginFacade.isLogined()) {
			httpClient.setCookieStore(LoginFacade.getLoginCookieStore());
		}
		
		// A new HTTP client is built for each call, but the strategy it uses is this instance's
		// shared one.
		HandyJsonClient jsonClient = new HandyJsonClientWithErrorAware(httpClient);
		
		String jsonResult = jsonClient.getJsonString(ConstFields.buildPhase.getBaseURL()
				+ subUrl);
		return jsonResult;
	}

}

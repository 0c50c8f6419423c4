/*
 * Base for every request. It holds the extra headers and the base URL, which is read once at
 * construction from the build phase settings. Subclasses supply the URL, query list and flags, and
 * the HTTP method subclasses turn these into a request through makeQueryString and appendHeaders.
 */
package jp.quatenex.cafe.android.api.request;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.ConstFields;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;

/**
 * 요청항목 클래스의 추상클래스
 * 
 */
public abstract class AbstractUrlRequest {

	/**
	 * Extra headers collected by addHeader. They build up for the object's whole life, and every
	 * build copies all of them, so adding the same key twice sends it twice.
	 */
	protected ArrayList<NameValuePair> headers;
	protected final String baseUrl;

	public AbstractUrlRequest(){
		headers = new ArrayList<NameValuePair>();
		baseUrl = ConstFields.buildPhase.getBaseURL();
	}

	public ArrayList<NameValuePair> getHeaderData(){
		return headers;
	}

	/**
	 * 인증이 필요하면 true (AuthContext이 적용 되어야 함 되어야 함)
	 */
	public abstract boolean isRequireAuthentication();

	/**
	 * e tag를 보낼 필요가 있으면 true
	 *
	 * @return 기본적으로 false
	 */
	public abstract boolean isRequireEtag();

	/**
	 * 최종 URL에 등록된 쿼리스트링은 사용하지 않는다.
	 *
	 * @return 기본적으로 false
	 */
	public abstract boolean isRequireQuery();

	/**
	 * URL에 추가될 QueryList를 구축한다.
	 *
	 * @return url에 추가될 쿼리스트링 쌍 리스트
	 */
	protected abstract List<NameValuePair> getQueryList();

	public abstract String toUrlString();

	public abstract HttpUriRequest getHttpUriRequest();

	public void addHeader(String key, String value) {
		headers.add(new BasicNameValuePair(key, value));
	}
	public Boolean isNeedCookies() {
		return false;
	}
	public Boolean isNeedHeaderInfo(){
		return false;
	}
	/**
	 * Returns a fresh empty store on each call by default; ApiRequestTask adds the login cookies
	 * to it before sending.
	 */
	public CookieStore getCookieStore() {
		return new BasicCookieStore();
	}

	/**
	 * Example: the pairs (a,1) and (b,2) give "?a=1&b=2", where deleteCharAt removes the trailing
	 * '&' left by the loop. A null or empty list gives "", so the URL stays unchanged.
	 */
	protected String makeQueryString() {
		String queryString;
		StringBuffer sb = new StringBuffer("");
		List<NameValuePair> qlist = getQueryList();
		if (qlist != null && qlist.size() > 0) {
			sb.append("?");
			for (NameValuePair q : qlist) {
				sb.append(q.getName());
				sb.append("=");
				sb.append(q.getValue());
				sb.append("&");
			}
			sb.deleteCharAt(sb.length() - 1);

		}
		queryString = sb.toString();
		return queryString;
	}

	/**
	 * Copies the collected headers first, then adds the fixed Accept JSON, client id and gzip
	 * Accept-Encoding headers. It returns the same request so a build and its headers fit in one
	 * expression.
	 */
	protected final <T extends HttpRequestBase> T appendHeaders(T preparedRequest){
		for(NameValuePair h : headers){
			preparedRequest.addHeader(h.getName(), h.getValue());
		}
		preparedRequest.addHeader("Accept", "application/json");
		preparedRequest.addHeader("x-client-id", "YOUR_CLIENT_ID");
		preparedRequest.addHeader("Accept-Encoding", "gzip");
		return preparedRequest;
	}
}

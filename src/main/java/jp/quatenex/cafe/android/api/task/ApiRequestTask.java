/*
 * Runs requests built from AbstractUrlRequest and returns the body as a string, a stream or a
 * Bitmap. Each call makes a new client, stores it in the shared httpClient field, builds a context
 * that holds the request's cookies plus the login cookies, and sends the request. The string and
 * stream calls can send a stored ETag as If-None-Match and turn a 304 into NotModifiedException.
 * They turn other failures into NetworkException and store the new ETag per URI. shutdown closes
 * the client of the latest call.
 */
package jp.quatenex.cafe.android.api.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.exception.NetworkException;
import jp.quatenex.cafe.android.api.helper.ErrorResult;
import jp.quatenex.cafe.android.api.model.ETagModel;
import jp.quatenex.cafe.android.api.request.AbstractUrlRequest;
import jp.quatenex.cafe.android.exception.InvalidStatusCodeException;
import jp.quatenex.cafe.android.exception.NotModifiedException;
import jp.quatenex.cafe.android.helper.ImageCacheHelper;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.net.CafeHttpClient;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.common.android.login.LoginFacade;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestTask {

	private static final String	IF_NONE_MATCH	= "IF-None-Match";
	private static final String	ETAG			= "ETag";
	
	/**
	 * Source of the ETagModel whose etag map holds ETags keyed by the full request URI, query
	 * string included.
	 */
	BeanContainer container = BeanContainerImpl.instance();
	/**
	 * Set to a new client at the start of each call. The string and bitmap calls close it
	 * themselves; the stream call leaves it for shutdown.
	 */
	private CafeHttpClient httpClient;
	
	/**
	 * Copies the login cookies into the request's store, so the request's own cookies and the
	 * login cookies go out together. With no login store, only the request's cookies are used.
	 */
	private HttpContext makeAuthContext(AbstractUrlRequest request) {
		HttpContext localContext = new BasicHttpContext();
		CookieStore cs = request.getCookieStore();
		CookieStore c2 = LoginFacade.getLoginCookieStore();

		if (c2 != null) {
			for (Cookie item : c2.getCookies()) {
				cs.addCookie(item);
			}

		}
		localContext.setAttribute(ClientContext.COOKIE_STORE, cs);

		return localContext;
	}

	/**
	 * Order: context, URI, ETag header, other-app headers, send, status check, body read, ETag
	 * store, and finally the error JSON check after the client is closed.
	 */
	public final String getResponseAsString(AbstractUrlRequest request) {
		httpClient = new CafeHttpClient();
		
		HttpEntity entity = null;
		String responseString;
		try {
			HttpContext localContext = makeAuthContext(request);
			// The request is built here only to read its URI, which is the ETag key. It is built
			// again at send time so the headers added below are included, since each build copies
			// the header list.
			String uri = request.getHttpUriRequest().getURI().toString();

			ETagModel model = container.getBeanWithAutoInstantiation(
					ETagModel.class);
			if (request.isRequireEtag()) {
				try {
					String etag = model.etag.get(uri);
					if (etag != null)
						request.addHeader(IF_NONE_MATCH, etag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Extra headers are added only when running inside another app with a provider
			// registered under this name; a null map adds nothing.
			if (OtherAppHelper.isInOtherApp() && container.getNullableBean(
					"OTHER_APP_ADDITIONAL_HEADER",
					OtherAppHelper.GetAdditionalHeader.class) != null) {
				Map<String, String> header = container.getBean(
						"OTHER_APP_ADDITIONAL_HEADER",
						OtherAppHelper.GetAdditionalHeader.class)
						.getAdditionalHeader();
				if (header != null) {
					Iterator<?> iter = header.keySet().iterator();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						request.addHeader(key, header.get(key));
					}
				}
			}
			HttpResponse response = httpClient.execute(request.getHttpUriRequest(), localContext);
			InvalidResponseException
					.checkNotNull(response);
			InvalidResponseException.checkNotNull(response
					.getStatusLine());
			int statusCode = response.getStatusLine()
					.getStatusCode();

			if (request.isRequireEtag()) {
				InvalidStatusCodeException.checkEquals(200, 304,
						statusCode);
			}
			// A 304 becomes NotModifiedException. Any other non-200 status logs the status and
			// body and throws IOException, which the catch below turns into NetworkException.
			if (statusCode != 200) {
				if (statusCode == 304) {
					Logger.d("304 not modified: " + uri);
					throw new NotModifiedException("not modified: "
							+ uri);
				} else {
					Logger.e("HTTP STATUS : " + statusCode);
					try {
						Logger.e("HTTP RESPONSE : " + EntityUtils.toString(response.getEntity()));
					} catch (Exception e1) {
						Logger
								.e("FATAL ERROR - UNABLE TO RETRIEVE RESPONSE");
					}
					throw new IOException();
				}
			}
			entity = response.getEntity();
			Header contentEncoding = response.getFirstHeader(HTTP.CONTENT_ENCODING);
            // Gzip bodies are decompressed here because appendHeaders asks for gzip; other bodies
            // are decoded by EntityUtils.
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
            	InputStream in = new GZIPInputStream(entity.getContent());
            	responseString = convertStreamToString(in);
            	if (in != null) try { in.close(); } catch (Exception e) {}
            } else {
            	responseString = EntityUtils.toString(entity);
            }
            
			// The ETag is stored only after the body has been read, so a failed read keeps the old
			// ETag.
			if (request.isRequireEtag()) {
				Header etagHeader = response.getFirstHeader(ETAG);
				String _etag = etagHeader != null ? etagHeader.getValue() : null;
				if (_etag != null) {
					model.etag.put(uri, _etag);
				}
			}

		} catch (OutOfMemoryError e) {
			try {
				ImageCacheHelper.handleOutOfMemory();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			throw new NetworkException(e);
		} catch (InterruptedIOException e) {
			throw new NotModifiedException("Interrupt exception");
		} catch (IOException e) {
			throw new NetworkException(e);
		} finally {
			try{
				if(httpClient != null) httpClient.close();
			} catch(Exception ee) {
				ee.printStackTrace();
			}
			if (entity != null) {
				try {
					entity.consumeContent(); //this is absolutely safe because EntityUtils already consumed it.
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		// Only non-empty bodies that do not start with an XML declaration are checked for error
		// JSON. Such bodies must parse as a JSON object, or InvalidResponseException is thrown.
		if (responseString != null && !"".equals(responseString)
				&& !isXmlType(responseString)) {
			checkUnAuthorizedException(responseString);
		}

		return responseString;
	}

	/**
	 * Lines are joined without separators using the default charset. A read error is thrown as
	 * NetworkException.
	 */
	private String convertStreamToString(InputStream inputStream)  {   

		StringBuffer sb = new StringBuffer("");

		InputStreamReader isr = null;
		BufferedReader r = null;

		try {  
			isr = new InputStreamReader(inputStream);
			r = new BufferedReader(isr);
			String names;

			while ((names = r.readLine()) != null) {
				sb.append(names);
			}
		} catch (IOException e) {
			throw new NetworkException(e);
		} finally {
			if(isr != null) try { isr.close(); } catch(Exception ee) {}
			if(r != null) try { r.close(); } catch(Exception ee) {}
		}

		return sb.toString();
	}

	/**
	 * Looks only at the prefix: "<?xml version..." counts as XML, but " <?xml" with a leading
	 * space, or XML without a declaration, does not.
	 */
	public static boolean isXmlType(String contentType) {

		if (contentType.startsWith("<?xml")) {
			return true;
		}
		return false;
	}

	/**
	 * Without errorCode, with an unauthorized error, or with any code not tested here, it returns
	 * normally. An other-app auth expiry or failure throws NotModifiedException carrying the
	 * numeric code, and a body that is not a JSON object throws InvalidResponseException.
	 */
	public static void checkUnAuthorizedException(String content) {
		try {
			JSONObject jobj = new JSONObject(content);
			if (jobj.has("errorCode")) {
				ErrorResult error = ErrorResult.valueOf(jobj);
				if (error.isUnauthorizedError()) {
					return;
				} else if (error.isOtherAppAuthExpireError()
						|| error.isOtherAppAuthFailError()) {
					throw new NotModifiedException(Integer
							.toString(error.code));
				}
			}
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}
	}

	/**
	 * 결과 파일을 InputStream으로 받는다.
	 * 
	 * @param request
	 *            request class 사용자 정의
	 * @return stream from response
	 */
	public final InputStream getResponseAsInputStream(
			AbstractUrlRequest request) {
		// The client is not closed here because the returned stream still reads from its response;
		// callers close it with shutdown. Unlike the string call, no other-app headers are added.
		httpClient = new CafeHttpClient();
		
		try {
			HttpContext localContext = makeAuthContext(request);
			String uri = request.getHttpUriRequest().getURI().toString();

			ETagModel model = container.getBeanWithAutoInstantiation(
					ETagModel.class);
			if (request.isRequireEtag()) {
				String etag = model.etag.get(uri);
				if (etag != null) {
					request.addHeader(IF_NONE_MATCH, etag);
				}
			}
			HttpResponse response = httpClient.execute(request.getHttpUriRequest(), localContext);
			InvalidResponseException
					.checkNotNull(response);
			InvalidResponseException.checkNotNull(response
					.getStatusLine());
			int statusCode = response.getStatusLine()
					.getStatusCode();

			if (request.isRequireEtag()) {
				InvalidStatusCodeException.checkEquals(200, 304,
						statusCode);
			}
			// On 200 the ETag is stored before the caller reads the stream, so it is saved even if
			// reading fails later.
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				Header contentEncoding = response.getFirstHeader(HTTP.CONTENT_ENCODING);
	            InputStream in;
	            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
	            	in = new GZIPInputStream(entity.getContent());
	            } else {
	            	in = entity.getContent();
	            }
				if (request.isRequireEtag()) {
					Header etagHeader = response.getFirstHeader(ETAG);
					String _etag = etagHeader != null ? etagHeader.getValue() : null;
					Logger.d("getting etag : " + _etag);
					if (_etag != null) {
						model.etag.put(uri, _etag);
					}
				}

				return in;
			} else {
				if (statusCode == 304) {
					Logger.d("304 not modified: " + uri);
					throw new NotModifiedException("not modified: "
							+ uri);
				}
				Logger.e("HTTP STATUS : " + statusCode);
				Logger
						.e("FATAL ERROR - UNABLE TO RETRIEVE RESPONSE");
				throw new IOException();
			}

		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}
	
	/**
	 * Closes only the client of the most recent call on this task.
	 */
	public void shutdown() {
		if(httpClient != null) {
			httpClient.close();
		}
	}

	/**
	 * 결과 파일을 Bitmap객체로 바로 만들어 돌려준다.
	 * 
	 * @param request
	 *            request class 사용자 정의
	 * @return bitmap from response
	 */
	public final Bitmap getResponseAsBitmap(AbstractUrlRequest request) {
		httpClient = new CafeHttpClient();
		
		// Stays null on a non-200 status, on an IO error, or when BitmapFactory cannot decode the
		// data. No ETag is sent or stored here.
		Bitmap bitmap = null;
		try {
			HttpContext localContext = makeAuthContext(request);

			HttpResponse response = httpClient.execute(request.getHttpUriRequest(), localContext);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("Http status - "
						+ response.getStatusLine()
								.getStatusCode());
			}
	        Header contentEncoding = response.getFirstHeader(HTTP.CONTENT_ENCODING);
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
            	bitmap = BitmapFactory.decodeStream(new GZIPInputStream(response.getEntity().getContent()));
            } else {
            	bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
            }
		} catch (IOException e) {
			Logger.e("getResponseAsBitmap(): see error log for details");
			e.printStackTrace();
		} finally {
			try {
				// Closing happens after decoding has consumed the stream.
				if(httpClient != null) httpClient.close();
			} catch(Exception ee) {
				ee.printStackTrace();
			}
		}

		return bitmap;
	}
	
	/**
	 * Builds a header map with the cafe id in decimal; for example, 42 gives X-CAFE: 42.
	 */
	protected HashMap<String,String> addCafeIdHeader(long cid){
		HashMap<String,String> header = new HashMap<String,String>();
		header.put("X-CAFE", Long.toString(cid));
		return header;
	}
}

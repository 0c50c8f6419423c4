/*
 * Runs one HTTP call and turns the response into a T through a Parser. execute picks the route by
 * parser type. A JacksonParser gets the response body as a stream, decompressed when gzip-encoded,
 * or as a whole string in debug mode. Any other parser gets the full JSON string from
 * HandyJsonClient. Subclasses supply the URL and request strategy. They can also override
 * checkNotModifiedResponse and isResponseNotModifiedPossible to handle ETag and 304 responses.
 * Call setPathArg before setApiType, because setApiType reads pathArg at that moment.
 */
package jp.quatenex.cafe.android.api.helper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.exception.InvalidStatusCodeException;
import jp.quatenex.android.common.http.HandyHttpClient;
import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.android.common.http.HandyJsonClient;
import jp.quatenex.android.common.http.HandyJsonClientImpl;
import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.cafe.android.exception.NotModifiedException;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.common.android.login.LoginFacade;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public abstract class CafeBaseApi<T> {
    protected static final LogObject LOG = new LogObject("HandyHttpClient");

	protected String path;
    protected String pathArg;
	protected boolean needCookie = false;
	/**
	 * Bean container that subclasses query for optional extra request headers.
	 */
	BeanContainer container = BeanContainerImpl.instance();

	/**
	 * execute gives it input, calls parse, then reads getResult, so the parser holds state between
	 * these three calls.
	 */
	protected Parser<? extends T> parser;

	public CafeBaseApi() {
	}

	public CafeBaseApi(Parser<? extends T> parser) {
		this.parser = parser;
	}

	public void setParser(Parser<T> parser) {
		this.parser = parser;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setApiType(ApiType apiType) {
		// The path is computed once here; calling setPathArg afterwards does not change it.
		path = apiType.getPath(pathArg);
		needCookie = apiType.needCookie();
	}

    public void setPathArg(String pathArg) {
    	this.pathArg = pathArg;
    }

	public T execute(RequestParam param) {
		// Fails at once if no parser was set by constructor or setter.
		AssertException.assertNotNull(parser);

		// Jackson parsers take the streaming route; every other parser takes the full-string
		// route.
		if (parser instanceof JacksonParser) {
			return executeJackson(param);
		} else {
			return executeJson(param);
		}
	}

	protected T executeJson(RequestParam param) {
        long startExecution = System.currentTimeMillis();

        try {
            // getJsonString performs the HTTP request, so network and status errors surface here.
            parser.setInputString(getJsonString(param));

            long startParsing = System.currentTimeMillis();
            parser.parse();
            LOG.debug(String.format("json parse (%d ms, %s)", System.currentTimeMillis() - startParsing, param));

            return parser.getResult();
        } finally {
            // Runs even when fetching or parsing throws, so the total time is always logged.
            LOG.debug(String.format("json execute (%d ms, %s)", System.currentTimeMillis() - startExecution, param));
        }
	}

	private String convertStreamToString(InputStream is) {
	    // The "\\A" delimiter matches only the start of input, so next() returns the whole stream
	    // as one token; an empty stream makes next() throw NoSuchElementException.
	    return new Scanner(is).useDelimiter("\\A").next();
	}

	protected T executeJackson(RequestParam param) {
        long startExecution = System.currentTimeMillis();
        HandyHttpClientImpl httpClient = getHttpClient(param);
        InputStream inputStream = null;
        String url = getUrl(param);
        Logger.d("Request URL : " + url);
        HttpResponse httpResponse = httpClient.getHttpResponse(url);
        HttpEntity httpEntity = httpResponse.getEntity();
        try {
        	// Runs before the body is read, letting subclasses record response headers such as the
        	// ETag.
        	checkNotModifiedResponse(url, httpResponse);
        	Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
			// Decompresses only when Content-Encoding is gzip, compared case-insensitively;
			// otherwise the raw entity stream is used.
			if (contentEncoding != null  && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			    inputStream = new GZIPInputStream(httpEntity.getContent());
			} else {
			    inputStream = httpEntity.getContent();
			}

			long startParsing = System.currentTimeMillis();
			// 디버깅 모드이면서 응답값이 긴 경우 log로 확인할 수 있도록 1024byts 이상인 경우 1024byts씩 처리한다.
			if(AppConfig.isDebug()){
	        	// In debug mode the whole body is read into memory so it can be logged.
	        	String json = convertStreamToString(inputStream);
	        	if(json.length() > 1024){
		        	List<String> list = new ArrayList<String>();
		        	int pointer = 0;
		        	LOG.debug("#### jackson getJsonString : start ####");
		        	do{
		        		// Splits the body into 1024-character slices; a 2500-character body logs
		        		// 0–1024, 1024–2048 and 2048–2500.
		        		int end = Math.min(json.length(), pointer+1024);
		        		String subStr = json.substring(pointer, end);
                list.add(subStr);
		        		pointer = end;
                LOG.debug(subStr);
		        	}while(pointer < json.length());
                LOG.debug("#### jackson getJsonString : end ####");
	        	}else{
	        		LOG.debug("jackson getJsonString=" + json);
	        	}
	        	// The stream was already consumed above, so the parser must get the string
	        	// instead.
	        	parser.setInputString(json);
	        }else{
	        	// Outside debug mode the parser reads directly from the stream without buffering
	        	// the body.
	        	parser.setInputStream(inputStream);
	        }

			parser.parse();
            LOG.debug(String.format("jackson parse (%d ms, %s)", System.currentTimeMillis() - startParsing, param));

            return parser.getResult();
        } catch (IOException e) {
            // I/O errors while reading or parsing are rethrown as InvalidResponseException.
            throw new InvalidResponseException(e);
        }  finally {
        	try{
				// A failure to close the stream is only logged, so cleanup continues.
				if (inputStream != null) {
					inputStream.close();
				}
			}catch(IOException e){
	            LOG.warn(e);
			}
			try {
				// An exception thrown here replaces whatever result or exception the try block
				// produced.
				httpEntity.consumeContent();
			}catch (IOException e) {
				String msg = "consumeContent error : " + httpResponse;
				throw new InvalidResponseException(msg, e);
            }

			// The client is closed only after the entity has been consumed.
			httpClient.close();
            LOG.debug(String.format("jackson execute (%d ms, %s)", System.currentTimeMillis() - startExecution, param));
        }
	}

	protected void checkNotModifiedResponse(String url, HttpResponse httpResponse) {
	}

	/**
	 * String route: request, then the not-modified hook, then the whole body read as JSON text.
	 */
	protected String getJsonString(RequestParam param) {
		HandyHttpClientImpl httpClient = getHttpClient(param);
		String url = getUrl(param);

		HandyJsonClient jsonClient = new HandyJsonClientImpl(httpClient);
		HttpResponse response = httpClient.getHttpResponse(url);

		checkNotModifiedResponse(url, response);

		return jsonClient.getJsonString(response);
	}

	protected HandyHttpClientImpl getHttpClient(RequestParam param) {
		// Overrides the status check: a 304 becomes NotModifiedException only when the subclass
		// allows it, and any other status except 200 fails.
		HandyHttpClientImpl httpClient = new HandyHttpClientImpl() {
			@Override
			protected void checkHttpResponse(HttpResponse httpResponse) {
				InvalidResponseException.checkNotNull(httpResponse);
				InvalidResponseException.checkNotNull(httpResponse.getStatusLine());

				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// The 304 check must come before the 200 check, or a 304 would be reported as an
				// invalid status code.
				handleNotModifiedResponseSeparately(statusCode);
				InvalidStatusCodeException.checkEquals(HttpStatus.SC_OK, statusCode);
			}

			private void handleNotModifiedResponseSeparately(int statusCode) {
				if (isResponseNotModifiedPossible() && statusCode == HttpStatus.SC_NOT_MODIFIED) {
					throw new NotModifiedException("not modified");
				}
			}
		};

		httpClient.setHttpReqeustStategy(getHttpRequestStrategy(param));

		// Login cookies are attached only while the user is logged in; otherwise the client keeps
		// its default cookie handling.
		if (LoginFacade.isLogined()) {
			httpClient.setCookieStore(LoginFacade.getLoginCookieStore());
		}
		return httpClient;
	}

	/**
	 * By default a 304 is treated as an invalid status like any other non-200 code.
	 */
	protected boolean isResponseNotModifiedPossible() {
		return false;
	}

	public abstract String getUrl(RequestParam param);
	public abstract HandyHttpClient.HttpRequestStrategy getHttpRequestStrategy(RequestParam param);
}

/*
 * Static helpers that open connections or build requests for the upload and image servers. They
 * attach the cookie and User-Agent from ImageRequestHeaderSetter, either as connection headers or
 * as raw header lines written into a stream.
 */
package jp.quatenex.cafe.android.obs.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.quatenex.common.android.image.helper.ImageRequestHeaderSetter;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EncodingUtils;

/**
 * Connections to the upload and image servers, carrying the login cookie and the User-Agent.
 */
public class CafeHttpUrlConnectionFactory {

	/**
	 * Milliseconds, applied to both connect and read, in openDownloadConnection only.
	 */
	private static final int TIMEOUT = 10000;

	public static HttpURLConnection openPostConnection(String url) throws IOException {
		return OBSUploader.openPostConnection(url);
	}

	public static HttpURLConnection openDownloadConnection(String url) throws IOException {
		// Only opens the connection object; headers are added separately through setHeaders.
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		return con;
	}

	public static void setHeaders(HttpURLConnection con) {
		ImageRequestHeaderSetter.addServiceHeader(con);
	}

	/**
	 * Writes the same headers as raw "Name: value" lines; empty values are left out.
	 */
	public static void writeCafeHeadersToOutputStream(OutputStream outputStream) throws IOException {
		String cookie = ImageRequestHeaderSetter.getRequestCookie();
		String userAgent = ImageRequestHeaderSetter.getUserAgent();
		if (cookie != null && cookie.length() > 0) {
			// The cookie is encoded as ASCII and the User-Agent as UTF-8; each line ends in CRLF
			// and no blank line follows, so the caller finishes the header block.
			outputStream.write(EncodingUtils.getAsciiBytes("Cookie: " + cookie + "\r\n"));
		}
		if (userAgent != null && userAgent.length() > 0) {
			outputStream.write(EncodingUtils.getBytes("User-Agent: " + userAgent + "\r\n", "UTF-8"));
		}
	}

	/**
	 * Throws IllegalArgumentException for a URL that does not parse.
	 */
	public static HttpGet getRequestForHttpClient(String url, String userAgent) {
		HttpGet get = new HttpGet(url);
		get.setHeader("Cookie", ImageRequestHeaderSetter.getRequestCookie());
		// The User-Agent comes from the argument, not from ImageRequestHeaderSetter.
		get.setHeader("User-Agent", userAgent);
		return get;
	}
}

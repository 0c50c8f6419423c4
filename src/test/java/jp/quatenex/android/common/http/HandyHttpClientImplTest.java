/*
 * Exercises HandyHttpClientImpl and HandyJsonClientImpl against the rule's server and a closed
 * port. gzipClient swaps in a GET strategy that adds an Accept-Encoding gzip header, and page
 * reads a JSON answer through it and returns its result object. The tests then check what the
 * server received, the cookie and user agent sent, and how a non-200 status and an unreachable
 * host are reported.
 */
package jp.quatenex.android.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.quatenex.android.common.exception.InvalidStatusCodeException;
import jp.quatenex.android.common.exception.NetworkException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class HandyHttpClientImplTest {

    @Rule
    public final StandInServerRule rule = new StandInServerRule();

    /**
     * Extends the default GET strategy instead of replacing it, so the request is built as usual
     * and only gains the header.
     */
    private static HandyHttpClientImpl gzipClient() {
        HandyHttpClientImpl client = new HandyHttpClientImpl();
        client.setHttpReqeustStategy(new HttpGetRequestStrategy() {
            @Override
            public HttpUriRequest getHttpUriRequest(String url) {
                HttpUriRequest request = super.getHttpUriRequest(url);
                request.addHeader("Accept-Encoding", "gzip");
                return request;
            }
        });
        return client;
    }

    private static JsonObject page(String url) {
        String json = new HandyJsonClientImpl(gzipClient()).getJsonString(url);
        // A missing result member gives null here, and the caller's first has call then fails with
        // NullPointerException.
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("result");
    }

    @Test
    public void readsAGzippedPage() {
        JsonObject first = page(StandInServerRule.API + "/1001/posts?cursor=0&fetchSize=2");
        assertEquals(true, first.has("items"));
        // The header reached the server and the answer still parsed as JSON with items, so the
        // gzipped body was decoded.
        assertEquals("gzip", rule.server().received.get(0).header("Accept-Encoding"));
    }

    @Test
    public void sendsTheUserAgentAndTheLoginCookie() {
        // init with the application and "androidapp.test" sets what the User-Agent header starts
        // with.
        HandyHttpClientImpl.init(RuntimeEnvironment.getApplication(), "androidapp.test");
        BasicCookieStore cookies = new BasicCookieStore();
        // Under standard cookie matching the domain and path must fit localhost and the request
        // path, or the store does not send the cookie.
        BasicClientCookie cookie = new BasicClientCookie("NJID_AUT", "auth-ken");
        cookie.setDomain("localhost");
        cookie.setPath("/");
        cookies.addCookie(cookie);
        HandyHttpClientImpl client = new HandyHttpClientImpl();
        client.setCookieStore(cookies);

        new HandyJsonClientImpl(client).getJsonString(StandInServerRule.API + "/artist/10001/boards?fetchSize=100");

        StandInServer.Req req = rule.server().received.get(0);
        // The server maps the cookie value to a user, so finding u-ken shows the cookie arrived.
        assertEquals("u-ken", rule.server().user(req).get("userHash").getAsString());
        assertEquals(true, req.header("User-Agent").startsWith("androidapp.test/"));
    }

    @Test
    public void aStatusOtherThan200IsAnInvalidStatusCode() {
        try {
            new HandyHttpClientImpl().getHttpResponse(StandInServerRule.API + "/no/such/route/here");
            fail();
        } catch (InvalidStatusCodeException e) {
            // actualCode holds the status the server answered with.
            assertEquals(404, e.actualCode);
        }
    }

    @Test(expected = NetworkException.class)
    public void anUnreachableServerIsANetworkException() {
        // Nothing is expected to listen on port 1 of localhost, and the failed connection must
        // surface as NetworkException.
        new HandyJsonClientImpl().getJsonString("http://localhost:1/api/artist/10001/boards");
    }
}

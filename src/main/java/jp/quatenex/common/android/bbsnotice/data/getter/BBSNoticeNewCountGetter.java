/*
 * Asks the server how many notices were added after a given time stamp and returns that count with
 * a response code. It runs either synchronously through getNoticeNewCount or on a worker started
 * by getNoticeNewCountAsync. The request puts the service, language and time stamp in the path and
 * the device country code plus a three-digit mobile country code in the query. A static
 * sCurrentThread under the class lock tracks the latest worker; starting another cancels it,
 * detaching its listener and config while its request runs on. The worker delivers the code and
 * count through the listener, then removes itself from tracking.
 */
package jp.quatenex.common.android.bbsnotice.data.getter;

import android.util.Pair;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.quatenex.android.commons.net.NameValuePairList;
import jp.quatenex.android.commons.net.SimpleHttpClient;
import jp.quatenex.common.android.bbsnotice.BBSNoticeConfig;
import jp.quatenex.common.android.bbsnotice.data.BBSNoticeResponseCode;
import jp.quatenex.common.android.bbsnotice.data.parser.BBSNoticeNewCountXmlParser;
import jp.quatenex.common.android.bbsnotice.res.BBSNoticeResources;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BBSNoticeNewCountGetter {

    /**
     * These are the query filter names added by makeParams; this request has no paging parameters.
     */
    private static final String REQUEST_PARAM_COUNTRY_CODE = "nc";
    private static final String REQUEST_PARAM_MOBILE_COUNTRY_CODE = "mcc";

    /**
     * timeStamp 이후로 추가된 Notice 숫자를 받아 내리는 쓰레드를 돌려주는 Listener. 개수를 받아내리는 결과에 따라 코드가 지정됨.
     */
    public interface OnReceiveNoticeNewCountListener {
        public void onReceiveNoticeNewCount(final BBSNoticeResponseCode responseCode, final int count);
    }
    
    /**
     * Runs one count request for the time stamp given at construction. After cancel it may still
     * finish the request, but it skips the callback once the listener is cleared.
     */
    public static class NoticeNewCountGetterThread extends Thread {
        
        private OnReceiveNoticeNewCountListener mListener = null;
        private BBSNoticeConfig mConfig;
        private long mTimeStamp = 1;
        
        public NoticeNewCountGetterThread(final OnReceiveNoticeNewCountListener listener, final BBSNoticeConfig config, final long timeStamp) {
            this.mListener = listener;
            this.mConfig = config;
            this.mTimeStamp = timeStamp;
        }
        @Override
        public void run() {
            super.run();
            final BBSNoticeConfig config = this.mConfig;
            // The config is null here only if cancel ran before run began, and then no request is
            // made.
            if (config == null) {
                return;
            }
            // The count in result.second is always boxed from an int in getNoticeNewCount, so
            // unboxing it for the callback cannot meet null.
            Pair<BBSNoticeResponseCode, Integer> result = BBSNoticeNewCountGetter.getNoticeNewCount(config, this.mTimeStamp);
            // The listener is read once into a local, so a concurrent cancel cannot null the field
            // between the check and the call.
            final OnReceiveNoticeNewCountListener listener = this.mListener;
            if (listener != null) {
                listener.onReceiveNoticeNewCount(result.first, result.second);
            }
            this.cancel();
        }
        
        /**
         * Synchronizes on the class lock used by the static methods. It resets sCurrentThread only
         * while it still points to this worker, so a newer worker stays tracked.
         */
        protected void cancel() {
            this.mListener = null;
            synchronized (BBSNoticeNewCountGetter.class) {
                if (BBSNoticeNewCountGetter.sCurrentThread == this) {
                    BBSNoticeNewCountGetter.sCurrentThread = null;
                }
            }
            this.mConfig = null;
        }
    }
    
    /**
     * Holds the latest worker started by getNoticeNewCountAsync, or null once that worker has
     * finished or been cancelled.
     */
    private static NoticeNewCountGetterThread sCurrentThread = null;
    
    public static synchronized void getNoticeNewCountAsync(final OnReceiveNoticeNewCountListener listener, final BBSNoticeConfig config, final long timeStamp) {
        if (sCurrentThread != null) {
            sCurrentThread.cancel();
        }
        sCurrentThread = new NoticeNewCountGetterThread(listener, config, timeStamp);
        sCurrentThread.start();
    }
    
    public static synchronized void cancel() {
        if (sCurrentThread != null) {
            sCurrentThread.cancel();
        }
        sCurrentThread = null;
    }
    
    // sync
    public static Pair<BBSNoticeResponseCode, Integer> getNoticeNewCount(final BBSNoticeConfig config, final long timeStamp) {
        final String host = config.getHostUrl();
        final String serviceName = config.getServiceName();
        final String languageCode = config.getLanguageTag();
        int resultNewCount = 0;
        BBSNoticeResponseCode resultCode = BBSNoticeResponseCode.SUCCESS;
        if (host == null) {
            resultCode = BBSNoticeResponseCode.FAIL_ETC;
            return new Pair<BBSNoticeResponseCode, Integer>(resultCode, resultNewCount);
        } else {
            String uri = host;
            // Strips one trailing slash. For example, host "h/", service S, language L and time
            // stamp 1000 yield "h/count/S/L/1000/".
            if (uri.endsWith("/")) {
                uri = uri.substring(0, uri.length() - 1);
            }
            uri += "/count/" + serviceName + "/" + languageCode + "/" + timeStamp + "/";
            final SimpleHttpClient simpleHttpClient = new SimpleHttpClient();
            NameValuePairList params = makeParams(config.getDeviceCountryCode(), config.getMobileCountryCode());
            HttpResponse httpResponse = null;
            try {
                BBSNoticeResources.LOG.verbose("BBSNotice new count request: " + uri + " " + params);
                httpResponse = simpleHttpClient.get(uri, params);
            } catch (Exception e) {
                e.printStackTrace();
                resultCode = BBSNoticeResponseCode.FAIL_NETWORK;
            }
            BBSNoticeNewCountXmlParser parseHandler = new BBSNoticeNewCountXmlParser();
            // After a network failure httpResponse is null, so parsing is skipped and the count
            // stays 0.
            if (httpResponse != null) {
                try {
                    // Namespace awareness is not turned on here, so this parser keeps the JAXP
                    // default of off, unlike the list and body getters.
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    
                    xr.setContentHandler(parseHandler);
                    xr.setErrorHandler(parseHandler);
                    // external entities are never resolved
                    xr.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    
                    HttpEntity he = httpResponse.getEntity();
                    InputStream is = he.getContent();
                    xr.parse(new InputSource(is));
                    
                    resultNewCount = parseHandler.getNewCount();
                    // On success the entity is consumed here, and the finally block then calls
                    // SimpleHttpClient.consumeContent on every outcome.
                    he.consumeContent();
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = BBSNoticeResponseCode.FAIL_SERVER_ERROR;
                } finally {
                    SimpleHttpClient.consumeContent(httpResponse);
                }
            }

        }
        return new Pair<BBSNoticeResponseCode, Integer>(resultCode, resultNewCount);
    }
    
    /**
     * Pads the mobile country code to three characters the same way as the list request: 7 becomes
     * "007" and 44 becomes "044". Only the nc and mcc filters are added, in that order.
     */
    private static NameValuePairList makeParams(final String countryCode, final int mobileCountryCode) {
        StringBuilder mccStrBuilder = new StringBuilder();
        mccStrBuilder.append(mobileCountryCode);
        if (mccStrBuilder.length() == 1) {
            mccStrBuilder.insert(0, "00");
        } else if (mccStrBuilder.length() == 2) {
            mccStrBuilder.insert(0, "0");
        }
        NameValuePairList params = new NameValuePairList(5);
        params.add(REQUEST_PARAM_COUNTRY_CODE, countryCode);
        params.add(REQUEST_PARAM_MOBILE_COUNTRY_CODE, mccStrBuilder.toString());
        return params;
    }
}

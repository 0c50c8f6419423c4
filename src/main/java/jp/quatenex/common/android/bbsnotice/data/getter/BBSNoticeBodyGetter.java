/*
 * Fetches one notice body over HTTP and parses it into a BBSNoticeData, either synchronously
 * through getNoticeBody or on a worker thread started by getNoticeBodyAsync. The static
 * sCurrentThread, guarded by the class lock, tracks at most one worker at a time. Starting a new
 * worker cancels the previous one, which only detaches its listener and config and lets its
 * request run on. The worker calls getNoticeBody, hands the filled notice and response code to the
 * listener, then removes itself from sCurrentThread.
 */
package jp.quatenex.common.android.bbsnotice.data.getter;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.quatenex.android.commons.net.SimpleHttpClient;
import jp.quatenex.common.android.bbsnotice.BBSNoticeConfig;
import jp.quatenex.common.android.bbsnotice.data.BBSNoticeData;
import jp.quatenex.common.android.bbsnotice.data.BBSNoticeResponseCode;
import jp.quatenex.common.android.bbsnotice.data.parser.BBSNoticeXmlParser;
import jp.quatenex.common.android.bbsnotice.res.BBSNoticeResources;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BBSNoticeBodyGetter {
    
    /**
     * 단일 공지사항의 본문을 받아 내리는 쓰레드를 돌려주는 Listener. 본문을 받아내리는 결과에 따라 코드가 지정됨.
     */
    public interface OnReceiveNoticeBodyListener {
        public void onReceiveNoticeBody(final BBSNoticeResponseCode responseCode, final BBSNoticeData notice);
    }
    
    /**
     * Runs one body request. Because cancel only clears fields, a cancelled worker still finishes
     * its HTTP request but skips the callback if it had not yet read the listener.
     */
    public static class NoticeBodyGetterThread extends Thread {
        
        private OnReceiveNoticeBodyListener mListener = null;
        private BBSNoticeConfig mConfig;
        private String mDocumentId = "";
        
        public NoticeBodyGetterThread(final OnReceiveNoticeBodyListener listener, final BBSNoticeConfig config, final String documentId) {
            this.mListener = listener;
            this.mConfig = config;
            this.mDocumentId = documentId;
        }
        @Override
        public void run() {
            super.run();
            // A fresh notice is made for each run, and it reaches the listener even when the
            // request failed; in that case it holds whatever the BBSNoticeData constructor set.
            BBSNoticeData outNotice = new BBSNoticeData();
            final BBSNoticeConfig config = this.mConfig;
            // The config is null here only if cancel ran before run began, and then no request is
            // made.
            if (config == null) {
                return;
            }
            final BBSNoticeResponseCode responseCode = BBSNoticeBodyGetter.getNoticeBody(outNotice, config, this.mDocumentId);
            // The listener is read once into a local, so a concurrent cancel cannot null the field
            // between the check and the call.
            final OnReceiveNoticeBodyListener listener = this.mListener;
            if (listener != null) {
                listener.onReceiveNoticeBody(responseCode, outNotice);
            }
            this.cancel();
        }
        
        /**
         * Synchronizes on the class, the same lock the static synchronized methods hold, so the
         * identity check and reset of sCurrentThread cannot interleave with getNoticeBodyAsync
         * replacing it. The reset happens only while sCurrentThread still points to this worker,
         * so a newer worker stays tracked.
         */
        protected void cancel() {
            this.mListener = null;
            synchronized (BBSNoticeBodyGetter.class) {
                if (BBSNoticeBodyGetter.sCurrentThread == this) {
                    BBSNoticeBodyGetter.sCurrentThread = null;
                }
            }
            this.mConfig = null;
        }
    }
    
    /**
     * Holds the latest worker started by getNoticeBodyAsync, or null once that worker has finished
     * or been cancelled.
     */
    private static NoticeBodyGetterThread sCurrentThread = null;
    
    public static synchronized void getNoticeBodyAsync(final OnReceiveNoticeBodyListener listener, final BBSNoticeConfig config, final String documentId) {
        if (sCurrentThread != null) {
            sCurrentThread.cancel();
        }
        sCurrentThread = new NoticeBodyGetterThread(listener, config, documentId);
        sCurrentThread.start();
    }
    
    public static synchronized void cancel() {
        if (sCurrentThread != null) {
            sCurrentThread.cancel();
        }
        sCurrentThread = null;
    }
    
    // sync
    public static BBSNoticeResponseCode getNoticeBody(BBSNoticeData outNotice, final BBSNoticeConfig config, final String documentId) {
        final String host = config.getHostUrl();
        final String serviceName = config.getServiceName();
        final String languageCode = config.getLanguageTag();
        BBSNoticeResponseCode resultCode = BBSNoticeResponseCode.SUCCESS;
        if (host == null) {
            resultCode = BBSNoticeResponseCode.FAIL_ETC;
        } else {
            String uri = host;
            // Strips one trailing slash. For example, host "h/" with service S, language L and id
            // 7 yields "h/document/S/L/7/". Any null part appears as the text "null".
            if (uri.endsWith("/")) {
                uri = uri.substring(0, uri.length() - 1);
            }
            uri += "/document/" + serviceName + "/" + languageCode + "/" + documentId + "/";
            final SimpleHttpClient simpleHttpClient = new SimpleHttpClient();
            HttpResponse httpResponse = null;
            try {
                BBSNoticeResources.LOG.verbose("BBSNotice contents body request: " + uri);
                httpResponse = simpleHttpClient.get(uri);
            } catch (Exception e) {
                e.printStackTrace();
                resultCode = BBSNoticeResponseCode.FAIL_NETWORK;
            }
            BBSNoticeXmlParser parseHandler = new BBSNoticeXmlParser();
            BBSNoticeData lastNotice = null;
            // A failed GET leaves httpResponse null, so parsing is skipped and FAIL_NETWORK is
            // returned.
            if (httpResponse != null) {
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    spf.setNamespaceAware(true);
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
                    
                    // Only the notice the parser reports as last is taken from the response.
                    lastNotice = parseHandler.getLastNotice();
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = BBSNoticeResponseCode.FAIL_SERVER_ERROR;
                } finally {
                    // The response content is consumed whether parsing succeeded or threw.
                    SimpleHttpClient.consumeContent(httpResponse);
                }
            }
            if (outNotice != null && lastNotice != null) {
                outNotice.copyFrom(lastNotice);
            }

        }
        return resultCode;
    }
}

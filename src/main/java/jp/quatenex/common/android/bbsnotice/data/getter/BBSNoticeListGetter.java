/*
 * Requests one page of the notice board over HTTP and parses it into a list plus paging figures
 * carried in a BBSNoticeResult. It runs either synchronously through getNoticeList or on a worker
 * started by getNoticeListAsync. The query sends the page number, a page size taken from the
 * config, the device country code and a three-digit mobile country code, all built by makeParams.
 * A static sCurrentThread under the class lock tracks the latest worker; a new request cancels the
 * old one, which detaches its listener and config but lets its request run on. The worker passes
 * the result and list to the listener, then removes itself from tracking.
 */
package jp.quatenex.common.android.bbsnotice.data.getter;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.quatenex.android.commons.net.NameValuePairList;
import jp.quatenex.android.commons.net.SimpleHttpClient;
import jp.quatenex.common.android.bbsnotice.BBSNoticeConfig;
import jp.quatenex.common.android.bbsnotice.data.BBSNoticeData;
import jp.quatenex.common.android.bbsnotice.data.BBSNoticeResponseCode;
import jp.quatenex.common.android.bbsnotice.data.BBSNoticeResult;
import jp.quatenex.common.android.bbsnotice.data.parser.BBSNoticeXmlParser;
import jp.quatenex.common.android.bbsnotice.res.BBSNoticeResources;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BBSNoticeListGetter {

    /**
     * These are the query parameter names of the list request, added by makeParams.
     */
    private static final String REQUEST_PARAM_PAGE_SIZE = "pageSize";
    private static final String REQUEST_PARAM_PAGE = "page";
    private static final String REQUEST_PARAM_COUNTRY_CODE = "nc";
    private static final String REQUEST_PARAM_MOBILE_COUNTRY_CODE = "mcc";
    
    /**
     * BBSNotice 리스트를 받아 내리는 쓰레드를 돌려주는 Listener. 리스트를 받아내리는 결과에 따라 코드가 지정됨.
     */
    public interface OnReceiveNoticeListListener {
        public void onReceiveNoticeList(final BBSNoticeResult result, final ArrayList<BBSNoticeData> list);
    }
    
    /**
     * Runs one list request for the page given at construction. After cancel it may still finish
     * the request, but it skips the callback once the listener is cleared.
     */
    public static class NoticeListGetterThread extends Thread {
        
        private OnReceiveNoticeListListener mListener = null;
        private BBSNoticeConfig mConfig;
        private int mPage = 1;
        
        public NoticeListGetterThread(final OnReceiveNoticeListListener listener, final BBSNoticeConfig config, final int page) {
            this.mListener = listener;
            this.mConfig = config;
            this.mPage = page;
        }
        @Override
        public void run() {
            super.run();
            // A fresh list is made for each run, and it reaches the listener even after a failure,
            // when it is still empty.
            ArrayList<BBSNoticeData> outList = new ArrayList<BBSNoticeData>();
            BBSNoticeResult result;
            // Unlike the body worker, this one does not check for a null config. A null config
            // throws inside getNoticeList, and so does a throwing listener; either exception is
            // printed and the worker still goes on to cancel.
            try {
                result = BBSNoticeListGetter.getNoticeList(outList, this.mConfig, this.mPage);
                if (this.mListener != null) {
                    this.mListener.onReceiveNoticeList(result, outList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.cancel();
        }
        
        /**
         * Synchronizes on the class lock used by the static methods. It resets sCurrentThread only
         * while it still points to this worker, so a newer worker started meanwhile stays tracked.
         */
        protected void cancel() {
            this.mListener = null;
            synchronized (BBSNoticeListGetter.class) {
                if (BBSNoticeListGetter.sCurrentThread == this) {
                    BBSNoticeListGetter.sCurrentThread = null;
                }
            }
            this.mConfig = null;
        }
    }
    
    /**
     * Holds the latest worker started by getNoticeListAsync, or null once that worker has finished
     * or been cancelled.
     */
    private static NoticeListGetterThread sCurrentThread = null;
    
    public static synchronized void getNoticeListAsync(final OnReceiveNoticeListListener listener, final BBSNoticeConfig config, final int page) {
        if (sCurrentThread != null) {
            sCurrentThread.cancel();
        }
        sCurrentThread = new NoticeListGetterThread(listener, config, page);
        sCurrentThread.start();
    }
    
    public static synchronized void cancel() {
        if (sCurrentThread != null) {
            sCurrentThread.cancel();
        }
        sCurrentThread = null;
    }
    
    /**
     * The result's counts start at 0 and are set from the parser only when parsing completes. The
     * code becomes FAIL_ETC for a null host, FAIL_NETWORK when the GET throws and
     * FAIL_SERVER_ERROR when parsing throws. outList is cleared and refilled only when the parser
     * returned a list, so after a failure it keeps its earlier contents.
     */
    public static BBSNoticeResult getNoticeList(ArrayList<BBSNoticeData> outList, final BBSNoticeConfig config, final int page) {
        final String host = config.getHostUrl();
        final String serviceName = config.getServiceName();
        final String languageCode = config.getLanguageTag();
        final int noticeCountPerPage = config.getRequestNoticeCountAtOnce();
        BBSNoticeResult result = new BBSNoticeResult(BBSNoticeResponseCode.SUCCESS, 0, 0 ,0);
        if (host == null) {
            result.setResponseCode(BBSNoticeResponseCode.FAIL_ETC);
        } else {
            String uri = host;
            // Strips one trailing slash. For example, host "h/" with service S and language L
            // yields "h/board/S/L" with no trailing slash; the page and filters go in the query
            // instead.
            if (uri.endsWith("/")) {
                uri = uri.substring(0, uri.length() - 1);
            }
            uri += "/board/" + serviceName + "/" + languageCode;
            final SimpleHttpClient simpleHttpClient = new SimpleHttpClient();
            // The requested page size comes from the config; the page size the server reports back
            // is read separately after parsing.
            NameValuePairList params = makeParams(page, noticeCountPerPage, config.getDeviceCountryCode(), config.getMobileCountryCode());
            HttpResponse httpResponse = null;
            try {
                BBSNoticeResources.LOG.verbose("BBSNotice list request: " + uri + " " + params);
                httpResponse = simpleHttpClient.get(uri, params);
            } catch (Exception e) {
                e.printStackTrace();
                result.setResponseCode(BBSNoticeResponseCode.FAIL_NETWORK);
            }
            BBSNoticeXmlParser parseHandler = new BBSNoticeXmlParser();
            ArrayList<BBSNoticeData> inList = null;
            // After a network failure httpResponse is null, so parsing is skipped and FAIL_NETWORK
            // is returned.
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
                    
                    inList = parseHandler.getNoticeList();
                    // The paging figures come from the server's reply, not from the page and size
                    // that were requested.
                    result.setTotalNoticeCount(parseHandler.getTotalNoticeCount());
                    result.setCurrentPage(parseHandler.getCurrentPage());
                    result.setNoticeCountPerPage(parseHandler.getNoticeCountPerPage());
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setResponseCode(BBSNoticeResponseCode.FAIL_SERVER_ERROR);
                } finally {
                    // The response content is consumed whether parsing succeeded or threw.
                    SimpleHttpClient.consumeContent(httpResponse);
                }
            }
            if (outList != null && inList != null) {
                // Clearing first means the caller's list is replaced by this page rather than
                // appended to.
                outList.clear();
                outList.addAll(inList);
            }

        }
        return result;
    }
    
    /**
     * Pads the mobile country code with leading zeros to three characters: 5 becomes "005", 44
     * becomes "044", and 440 is left as is. The parameters are added in the order page, pageSize,
     * nc, mcc.
     */
    private static NameValuePairList makeParams(final int pageNumber, final int maxCount, final String countryCode, final int mobileCountryCode) {
        StringBuilder mccStrBuilder = new StringBuilder();
        mccStrBuilder.append(mobileCountryCode);
        if (mccStrBuilder.length() == 1) {
            mccStrBuilder.insert(0, "00");
        } else if (mccStrBuilder.length() == 2) {
            mccStrBuilder.insert(0, "0");
        }
        NameValuePairList params = new NameValuePairList(5);
        params.add(REQUEST_PARAM_PAGE, Integer.toString(pageNumber));
        params.add(REQUEST_PARAM_PAGE_SIZE, Integer.toString(maxCount));
        params.add(REQUEST_PARAM_COUNTRY_CODE, countryCode);
        params.add(REQUEST_PARAM_MOBILE_COUNTRY_CODE, mccStrBuilder.toString());
        return params;
    }
}

/*
 * Fetches the latest version record of an app from a version-info server over HTTP GET and reports
 * the outcome in a ResponseStatus. getVersionInfo builds the query, sends the request on the
 * calling thread, parses the XML reply with VersionInfoXmlParser and copies the first entry into
 * the caller's object. A failing stage sets the status and skips the stages after it.
 * getVersionInfoAsync runs the same method on a VersionInfoGetterThread and keeps one current task
 * in sCurrentTask; cancel detaches that task. Both static entry points synchronize on the class,
 * and each thread guards its listener with its own monitor.
 */
package jp.quatenex.common.android.versioninfo.data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.common.android.versioninfo.data.ResponseStatus.ResultCode;
import jp.quatenex.common.android.versioninfo.net.HttpGetProtocol;
import jp.quatenex.common.android.versioninfo.res.ResourceFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class VersionInfoGetter {

    private static final String PARAM_API_VER = "api";
    private static final String PARAM_OS = "os";
    private static final String PARAM_RESPONSE_FORMAT = "fmt";
    private static final String PARAM_LANGUAGE_CODE = "lng";
    private static final String PARAM_SERVICE_NAME = "appId"; // service name

    private static final String VALUE_OS = "android";
    private static final String VALUE_RESPONSE_FORMAT = "xml";
    private static final String VALUE_API_VER = "3.0";

    /**
     * Holds the most recently started background request, or null after cancel, and is read and
     * replaced only inside the class-synchronized methods. A finished task stays here until the
     * next async call replaces it.
     */
    private static VersionInfoGetterThread sCurrentTask = null;

    public interface OnReceiveVersionInfoListener {
        void onReceiveVersionInfo(ResponseStatus responseStatus, VersionInfoImpl versionInfo);
    }

    /**
     * Send request to version info server and get version info.
     * DO NOT CALL THIS FUNCTION IN MAIN-THREAD.
     * @param outVersionInfo return version info into this.
     * @param serviceName service name or package name.
     * @param hostUrl host url of version info server.
     * @param languageCode language code for requiring update message.
     * @return return response status.
     */
    public static ResponseStatus getVersionInfo(VersionInfoImpl outVersionInfo, String serviceName, String hostUrl, String languageCode) {
        ResponseStatus resultStatus = new ResponseStatus();

        // Make request url with query parameters.
        if (hostUrl == null) {
            resultStatus.code = ResultCode.FAIL_ETC;
            resultStatus.message = ERROR_MSG_HOST_URL_NULL;
        } else {

            HttpGetProtocol httpRequest = new HttpGetProtocol(hostUrl);
            httpRequest.addQueryParam(PARAM_API_VER, VALUE_API_VER);
            httpRequest.addQueryParam(PARAM_OS, VALUE_OS);
            httpRequest.addQueryParam(PARAM_RESPONSE_FORMAT, VALUE_RESPONSE_FORMAT);
            httpRequest.addQueryParam(PARAM_LANGUAGE_CODE, languageCode);
            httpRequest.addQueryParam(PARAM_SERVICE_NAME, serviceName);

            // Query to remote server and get response string.
            String response = null;
            try {
                // This string is built by hand only for the log line and repeats the parameters
                // added above, so keep the two in step when a parameter changes.
                final String DEBUG_PARAM_STR = "api=" + VALUE_API_VER
                        + "&os=" + VALUE_OS
                        + "&fmt=" + VALUE_RESPONSE_FORMAT
                        + "&lng=" + languageCode
                        + "&appId=" + serviceName;
                ResourceFactory.LOG.debug("Request to server: " + hostUrl + "?" + DEBUG_PARAM_STR);
                // If this throws, response stays null and parsing is skipped, so the result is
                // FAIL_NETWORK and outVersionInfo keeps its earlier values.
                response = httpRequest.query();
            } catch(Exception e) {
                e.printStackTrace();
                resultStatus.code = ResultCode.FAIL_NETWORK;
                resultStatus.message = ERROR_MSG_NETWORK_ERROR;
            }

            // Parse xml data in response string and get version info.
            VersionInfoImpl resultVersionInfo = null;
            if (response != null) {
                try {
                    VersionInfoXmlParser parseHandler = new VersionInfoXmlParser();
                    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                    // The handler matches elements by localName, which SAX may leave empty when
                    // namespace awareness is off.
                    parserFactory.setNamespaceAware(true);
                    SAXParser parser = parserFactory.newSAXParser();
                    XMLReader reader = parser.getXMLReader();
                    reader.setContentHandler(parseHandler);
                    reader.setErrorHandler(parseHandler);
                    // Never resolve external entities from the response.
                    reader.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            // The empty reader makes any external entity or DTD reference read as
                            // empty text instead of being fetched.
                            return new InputSource(new StringReader(""));
                        }
                    });
                    InputStream is = new ByteArrayInputStream(response.getBytes());
                    InputSource is2 = new InputSource(is);
                    reader.parse(is2);
                    resultVersionInfo = parseHandler.getFirstVersionInfo();
                    // The handler returns an empty string when it saw no msg element outside an
                    // njapp block, and in that case the code stays SUCCESS.
                    resultStatus.message = parseHandler.getErrorMessage();
                    if (!StringUtils.isEmpty(resultStatus.message)) {
                        // Parse error message if server responsed error message.
                        resultStatus.code = ResultCode.FAIL_SERVER_ERROR;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    resultStatus.code = ResultCode.FAIL_SERVER_ERROR;
                    resultStatus.message = ERROR_MSG_XML_PARSE_ERROR;
                }
            }

            // The caller's object is overwritten only when at least one njapp entry was parsed, so
            // a SUCCESS reply without one leaves it unchanged.
            if (outVersionInfo != null && resultVersionInfo != null) {
                outVersionInfo.copyFrom(resultVersionInfo);
            }

        }
        return resultStatus;
    }

    // callback을 통해 response 전달
    public synchronized static void getVersionInfoAsync(OnReceiveVersionInfoListener listener, String hostUrl, String serviceName, String languageCode) {
        // Reuse the running task by swapping its listener, otherwise start a new one.
        if (sCurrentTask == null || !sCurrentTask.changeListenerIfNotFinished(listener)) {
            // This starts a new task when none exists or the last one has finished or been
            // cancelled. While a task is still running, the new listener replaces the old one, the
            // old listener never gets a callback, and this call's hostUrl, serviceName and
            // languageCode are ignored. The argument order here differs from getVersionInfo.
            sCurrentTask = new VersionInfoGetterThread(listener, hostUrl, serviceName, languageCode);
            sCurrentTask.start();
        }
    }

    /**
     * Clearing sCurrentTask makes the next async call start a fresh thread instead of offering its
     * listener to the cancelled one.
     */
    public synchronized static void cancel() {
        if (sCurrentTask != null) {
            sCurrentTask.cancel();
        }
        sCurrentTask = null;
    }

    /**
     * Worker thread that calls getVersionInfo and delivers the result to its listener at most
     * once. mListener and mIsFinished are read and written only under this thread's monitor.
     */
    protected static class VersionInfoGetterThread extends Thread {

        private OnReceiveVersionInfoListener mListener;
        private String mHostUrl;
        private String mServiceName;
        private String mLanguageCode;
        /**
         * This object is passed to getVersionInfo as the output and then handed to the listener,
         * so the listener receives this same instance.
         */
        private VersionInfoImpl mResultVersionInfo = new VersionInfoImpl();
        private boolean mIsFinished = false;

        public VersionInfoGetterThread(OnReceiveVersionInfoListener listener, String hostUrl, String serviceName, String languageCode) {
            mListener = listener;
            mHostUrl = hostUrl;
            mServiceName = serviceName;
            mLanguageCode = languageCode;
        }

        /**
         * Returns false once the task has delivered its result or been cancelled, which tells the
         * caller to start a new task.
         */
        public synchronized boolean changeListenerIfNotFinished(OnReceiveVersionInfoListener listener) {
            if (!mIsFinished) {
                mListener = listener;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void run() {
            super.run();

            // do request and get response.
            ResponseStatus responseStatus = getVersionInfo(mResultVersionInfo, mServiceName, mHostUrl, mLanguageCode);

            // The callback runs on the worker thread while it holds this monitor, so a concurrent
            // changeListenerIfNotFinished or cancel waits until the callback returns. Clearing
            // mListener afterward prevents a second delivery.
            synchronized (this) {
                if (mListener != null) {
                    ResourceFactory.LOG.debug("Receive response : " + responseStatus + "\n" + mResultVersionInfo);
                    mListener.onReceiveVersionInfo(responseStatus, mResultVersionInfo);
                }
                mListener = null;
                mIsFinished = true;
            }
        }

        protected synchronized void cancel() {
            // The interrupt alone does not end run. Clearing mListener is what stops the result
            // from being delivered if the request still completes.
            interrupt();
            ResourceFactory.LOG.debug("Canceled request.");
            mListener = null;
            mIsFinished = true;
        }
    }

    private static final String ERROR_MSG_HOST_URL_NULL = "Host url is null or empty.";
    private static final String ERROR_MSG_NETWORK_ERROR = "Network error.";
    private static final String ERROR_MSG_XML_PARSE_ERROR = "XML parse error.";
}

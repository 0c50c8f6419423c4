/*
 * Fetches the notice list with an HTTP GET and parses the XML reply with SAX into PopupNoticeData
 * objects. getNoticeList runs the fetch on a new NoticeGetterThread and remembers it in
 * sCurrentThread. Starting another fetch cancels the previous thread by dropping its listener,
 * though that thread's network work still runs to the end. getNoticeListWithoutThread does the
 * blocking work and reports the outcome through a PopupNoticeResult code and message. The target
 * host is global state set by setHostUrl and shared by every request.
 */
package jp.quatenex.common.android.popupnotice;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.net.NameValuePairList;
import jp.quatenex.android.commons.net.SimpleHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * リモートサーバからpopupnoticeスキームでデータを取得するクラス。
 * 
 */
public final class PopupNoticeGetter {
    /**
     * Sent as the "api" parameter of every request.
     */
    private static final String API_VER = "2.1";

    private static final String OS_NAME = "android";

    private static final String PARAM_FORMAT = "fmt";

    private static final String PARAM_APP = "app";

    private static final String PARAM_OS = "os";

    private static final String PARAM_API_VER = "api";

    private static final String PARAM_LANGUAGE = "lng";

    /**
     * Used by every request; setHostUrl changes it and also restores this default.
     */
    private static String sHost = "http://localhost:18080/notice/list.nhn";

    /**
     * The most recently started fetch thread. It is cleared when that thread finishes or is
     * cancelled, and isRequestRunning reads it.
     */
    private static NoticeGetterThread sCurrentThread;

    public enum ResponseFormat {
        JSON, XML
    }
    
    public interface OnReceiveNoticeListListener {
        public void onReceiveNoticeList(PopupNoticeResult result, ArrayList<PopupNoticeData> noticeList);
    }

    public static class NoticeGetterThread extends Thread {
        private OnReceiveNoticeListListener mListener;

        private String mAppName;

        private String mLanguageCode;

        public NoticeGetterThread(OnReceiveNoticeListListener listener, String appName, String languageCode) {
            mListener = listener;
            mAppName = appName;
            mLanguageCode = languageCode;
        }
        
        @Override
        public void run() {
            super.run();

            // データ取得用List<PopupNoticeData>作成
            ArrayList<PopupNoticeData> outList = new ArrayList<PopupNoticeData>();
            // データを取得し、結果を格納
            PopupNoticeResult result = getNoticeListWithoutThread(mAppName, mLanguageCode, outList);

            // The listener is null after cancel, so a cancelled fetch that has not reached this
            // point delivers nothing. The callback runs on this worker thread.
            if (mListener != null) {
                // 返す
                mListener.onReceiveNoticeList(result, outList);
            }
            
            // 終わったらCallbackをもう持っている必要はない。
            mListener = null;
            // Cleared only if no newer request has replaced this thread in the meantime.
            if (sCurrentThread == this) {
                sCurrentThread = null;
            }
        }
        
        /**
         * Does not interrupt the thread: its HTTP call and parse still finish, but the result is
         * no longer passed on.
         */
        protected void cancel() {         
            mListener = null;
            sCurrentThread = null;
        }
    }
    
    /**
     * 別スレッドでpopupnoticeスキームのデータを取得し、結果を listener に返す。
     * 実行中のリクエストがあればキャンセルする。
     * 
     * @param listener 結果を受け取るリスナ
     * @param appName app名に使われている文字列
     * @param languageCode 言語コード
     */
    public static void getNoticeList(OnReceiveNoticeListListener listener, String appName, String languageCode) {
        // Drops the listener of the previous request so only this one's result is delivered from
        // here on.
        if (sCurrentThread != null) {
            sCurrentThread.cancel();
        }
        
        sCurrentThread = new NoticeGetterThread(listener, appName, languageCode);
        sCurrentThread.start();
    }
    
    /**
     * HTTPの通信をする処理。スレッドを生成するわけではありません。
     * ※UIスレッドで呼び出さないこと。（応答を待っている間にUIスレッドがブロックされてしまうため）
     */
    public static PopupNoticeResult getNoticeListWithoutThread(String appName, String languageCode, ArrayList<PopupNoticeData> outList) {
        SimpleHttpClient httpClient = new SimpleHttpClient();
        PopupNoticeResult result = new PopupNoticeResult();

        // Starts as SUCCESS and is lowered by whichever step below fails.
        result.code = PopupNoticeResult.ResultCode.SUCCESS;
        
        NameValuePairList params = makeParams(appName, languageCode);
        
        HttpResponse responseBody = null;
        try {
            responseBody = httpClient.get(sHost, params);
        } catch (Exception e) {
            e.printStackTrace();
            result.code = PopupNoticeResult.ResultCode.FAIL_NETWORK;
        }
        
        PopupNoticeXmlHandler parseHandler = new PopupNoticeXmlHandler();
        ArrayList<PopupNoticeData> resultList = null;
        if (responseBody != null) {
            try {
                // Get a SAXParser from the SAXPArserFactory
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
    
                // Get the XMLReader of the SAXParser we created
                XMLReader xr = sp.getXMLReader();
                // 外部エンティティを読み込まない
                try {
                    // Turns off loading of external entities from the response. A parser that does
                    // not support these features throws, and that is ignored below.
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException e) {
                    // 未対応のパーサではそのまま続行する
                }
                // Create a new ContentHandler and apply it to the XML-Reader
                xr.setContentHandler(parseHandler);
                // The handler also receives parse errors, which it can report through
                // getErrorMessage.
                xr.setErrorHandler(parseHandler);
    
                // Parse the xml-data from our URL
                HttpEntity resEntity = responseBody.getEntity();
                InputStream is = resEntity.getContent();
                xr.parse(new InputSource(is));
                // Parsing has finished.
    
                resultList = parseHandler.getNoticeList();
                result.message = parseHandler.getErrorMessage();
                // A non-empty message from the handler marks a server error, but the list parsed
                // so far is still copied out.
                if (!StringUtils.isEmpty(result.message)) {
                    result.code = PopupNoticeResult.ResultCode.FAIL_SERVER_ERROR;
                }
                
                resEntity.consumeContent();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while parsing replaces the code and message with a fixed parse
                // error.
                result.code = PopupNoticeResult.ResultCode.FAIL_SERVER_ERROR;
                result.message = "XML parse error.";
            } 
        }

        // outList is replaced only when parsing produced a list; otherwise the caller's list keeps
        // its contents.
        if (outList != null && resultList != null) {
            outList.clear();
            outList.addAll(resultList);
        }

        return result;
    }

    public static boolean isRequestRunning() {
        return sCurrentThread != null;
    }
    
    /**
     * ホスト名を設定する。null または3文字以下の場合はデフォルトのホストに戻す。
     * 末尾の"/"は取り除く。
     */
    public static void setHostUrl(String hostUrl) {
        if ((hostUrl == null || hostUrl.length() <= 3)) {
            sHost = "http://localhost:18080/notice/list.nhn";
        } else if (hostUrl.endsWith("/")) {
            sHost = hostUrl.substring(0, hostUrl.length() - 1);
        } else {
            sHost = hostUrl;
        }
    }
    
    /**
     * リクエストをキャンセルする。
     */
    public static void cancelGettingNoticeList() {
        if (sCurrentThread != null) {
            sCurrentThread.cancel();
        }
        sCurrentThread = null;
    }

    private static NameValuePairList makeParams(String appName, String languageCode) {
        // Capacity 5 matches the five parameters added below.
        NameValuePairList params = new NameValuePairList(5);

        if (appName != null && appName.length() >= 0)
            params.add(PARAM_APP, appName);
        if (languageCode != null && languageCode.length() >= 0)
            params.add(PARAM_LANGUAGE, languageCode);
        params.add(PARAM_OS, OS_NAME);
        params.add(PARAM_API_VER, API_VER);
        // Always asks for XML, since only the XML parser is used on the reply.
        params.add(PARAM_FORMAT, ResponseFormat.XML.toString());

        return params;
    }

}

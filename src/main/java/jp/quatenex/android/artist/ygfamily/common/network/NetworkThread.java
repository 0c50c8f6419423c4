/*
 * Runs one HTTP request on a worker thread and delivers the parsed result, or a failure, either as
 * a Handler message or through a PostResultListener. The caller sets the URL, verb, target class,
 * body, headers and a cacheOption bit mask through the setters and then invokes run(). For GET and
 * POST, run() may first answer from the local data cache and may send an If-None-Match header with
 * the board's stored ETag. A 200 body is unzipped if needed, then bound with Gson or written to a
 * download file. Successful results are written back to the cache, and for cacheOption 1 or 8 the
 * board's last-modified time and ETag are refreshed, saved, and announced by broadcast.
 */
package jp.quatenex.android.artist.ygfamily.common.network;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.BoardStatusService;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.HttpType;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.Utility;
import jp.quatenex.android.artist.ygfamily.dao.DBDataCacheProviderImpl;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.Boards;
import jp.quatenex.android.artist.ygfamily.model.EntityStatus;
import jp.quatenex.android.artist.ygfamily.model.ErrorType;
import jp.quatenex.android.artist.ygfamily.model.Items;
import jp.quatenex.android.artist.ygfamily.model.SimpleBoard;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.common.android.image.AndroidHttpClient;
import jp.quatenex.common.android.login.LoginFacade;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Holds the settings of one request; run() always shuts down the client's connection manager in
 * its finally block, and resetHttpClient() builds a fresh client.
 */
public class NetworkThread implements Runnable {

    private static final String TAG = "NetworkThread";

    private static final String ETAG = "ETag";

    /**
     * Carries the ETag saved for boardId so the server can answer 304 when nothing changed.
     */
    private static final String IF_NONE_MATCH = "IF-None-Match";

    private static final String CHARSET = "utf-8";

    /**
     * Shared by every instance and built lazily by buildUserAgent() the first time a constructor
     * or getUserAgent() finds it null.
     */
    private static String userAgent;

    /**
     * Key for the stored ETag, last-modified time and cache clearing; board status and ETag
     * storage are skipped while it is null or empty.
     */
    protected String boardId;

    /**
     * Set in handleResponse from the entity length, and -1 once the body is wrapped for
     * decompression; convertStreamToFile sizes its cache squeeze from it.
     */
    private long contentSize;

    /**
     * Notified only when handler is null, because each delivery path checks the handler first.
     */
    private PostResultListener postResultListener;

    /**
     * url must be non-null here, because resetHttpClient() calls url.startsWith during
     * construction.
     */
    public NetworkThread(Handler handler, Class clazz, String url) {
        this.handler = handler;
        this.clazz = clazz;
        this.url = url;

        if (userAgent == null) {
            buildUserAgent();
        }

        // Runs after the user agent is built, since the new client is created with that string.
        resetHttpClient();
    }

    /**
     * Broadcast by handleBoardStatus after the board's last-modified time and ETag have been
     * saved.
     */
    protected final Intent INTENT_LASTMODIFIED_UPDATED = new Intent(
            "jp.quatenex.android.artist.ygfamily.LASTMODIFIEDTIME_UPDATED");

    /**
     * Bit mask tested throughout: 0 disables caching, 1 and 8 enable ETag use and board status
     * updates, 2 serves a cached copy without a network call, 16 updates stored items instead of
     * saving, and any bit of 0x34 skips the cache read.
     */
    protected int cacheOption = 0;

    protected Handler handler = null;

    protected String url = null;

    protected String postId;

    protected Class<?> clazz = null;

    /**
     * Defaults to GET, so a request that never calls setHttpType is sent as a cached, ETag-aware
     * GET.
     */
    protected HttpType httpType = HttpType.GET;

    /**
     * Sent as a multipart part only when fileMultipartName is also set.
     */
    private File file = null;

    private String fileMultipartName = null;

    /**
     * Serialized JSON request body; for POST it is also appended to url to form the cache key.
     */
    private String json = null;

    /**
     * When set, a 200 body is written to this path and the path becomes the result instead of a
     * Gson object.
     */
    private String downloadPathFile = null;

    /**
     * Extra request headers, applied only to GET and DELETE requests.
     */
    Map<String, String> header = null;

    private HttpClient client = null;

    private long lastModifiedTime = 0;

    private Gson gson = new Gson();

    /**
     * Becomes true only when loadFromCache delivered a cached object to the handler; it gates the
     * If-None-Match header, the cache overwrite and the retry offer.
     */
    protected boolean hasCache = false;

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public void setCacheOption(int cacheOption) {
        this.cacheOption = cacheOption;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setClass(Class<?> clazz) {
        this.clazz = clazz;
    }

    public void setHttpType(HttpType httpType) {
        this.httpType = httpType;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileMultipartName(String name) {
        this.fileMultipartName = name;
    }

    /**
     * Serializes immediately, so changes made to jsonObj after this call do not reach the request.
     */
    public void setJson(Object jsonObj) {
        this.json = gson.toJson(jsonObj);
    }

    public void setDownloadPath(String downloadPathFile) {
        this.downloadPathFile = downloadPathFile;
    }

    public void setPostResultListener(PostResultListener listener) {
        this.postResultListener = listener;
    }

    @Override
    public String toString() {
        return url + " : " + clazz;
    }

    /**
     * Registers the hostname-injecting https socket factory only when url starts with "https"; if
     * setUrl later changes the scheme, this must be called again for the check to be repeated.
     */
    public void resetHttpClient() {
        client = AndroidHttpClient.newInstance(userAgent);
        if (url.startsWith("https")) {
            workAroundReverseDnsBugInHoneycombAndEarlier(client);
        }
    }

    public void setHeader(Map header) {
        this.header = header;
    }

    public static String getUserAgent() {
        if (userAgent == null) {
            buildUserAgent();
        }
        return userAgent;
    }

    /**
     * Fills the shared userAgent from the app's version name, the "agentflag" config value, the
     * SDK level, the locale, the device model and the build id.
     */
    public static void buildUserAgent() {
        final PackageManager manager = ArtistApplication.getInstance().getPackageManager();
        final PackageInfo info;
        try {
            info = manager.getPackageInfo(ArtistApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package name, so a miss is turned into an unchecked
            // AssertException rather than handled.
            throw new AssertException(e);
        }
        // Turns a locale such as "ja_JP" into the tag form "ja-JP".
        final String languageTag = ArtistApplication.getInstance().getResources()
                                                   .getConfiguration().locale.toString().replace("_", "-");
        final String agentFlag = ArtistApplication.getInstance().getConfig("agentflag");
        // With version "1.0", an empty flag, SDK 19 and locale ja-JP this gives
        // "androidapp.artist.ygfamily/1.0 (Linux; U; Android 19; ja-JP; <model> Build/<id>)";
        // Locale.ENGLISH keeps the numbers in ASCII digits.
        userAgent = String.format(Locale.ENGLISH,
                                  "%s/%s%s (Linux; U; Android %s; %s; %s Build/%s)",
                                  "androidapp.artist.ygfamily", info.versionName, agentFlag, Build.VERSION.SDK_INT,
                                  languageTag, Build.MODEL, Build.ID);
    }

    /**
     * Builds a fresh context for each run so that requests share the login cookie store and carry
     * the session cookies; with no stored cookies, the client's default store is used.
     */
    private HttpContext getHttpContext() {
        HttpContext httpContext = new BasicHttpContext();
        CookieStore cookieStore = LoginFacade.getLoginCookieStore();
        ExceptionHandler.printLog(TAG, "getHttpContext cookieStore:" + (cookieStore != null));
        if (cookieStore != null) {
            // "http.cookie-store" is the context attribute name HttpClient reads to find its
            // cookie store.
            httpContext.setAttribute("http.cookie-store", cookieStore);
        }
        return httpContext;
    }

    /**
     * Sends the request for httpType, converts the response, and delivers and caches a non-null
     * result; exceptions and OutOfMemoryError become failure messages.
     */
    @Override
    public void run() {

        HttpContext httpContext = getHttpContext();
        try {
            HttpResponse response = null;
            ExceptionHandler.printLog(TAG, url);
            ExceptionHandler.printLog(TAG, userAgent);

            switch (httpType) {

            case GET:
                // The cache check comes before any request is built; when it returns true, the
                // finally block still shuts down the connection manager.
                if (getDataFromCache()) {
                    // キャッシュ取得に成功したら、これ以降の処理は行わない
                    return;
                }

                HttpGet getRequest = new HttpGet(url);
                if (header != null) {
                    for (Map.Entry<String, String> entry : header.entrySet()) {
                        getRequest.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                // Every GET sends the configured "cafeid" value in the X-CAFE header.
                getRequest.addHeader("X-CAFE", ArtistApplication.getInstance()
                                                                .getAPI("cafeid"));
                // Must run after getDataFromCache, because the If-None-Match header depends on
                // hasCache, which loadFromCache sets.
                setEtagBeforeRequest(getRequest);
                // Compressed replies are unwrapped later by handleResponse through
                // GzipDecompressingEntity.
                getRequest.addHeader("Accept-Encoding", "gzip,deflate");

                response = client.execute(getRequest, httpContext);
                // Records any new ETag in memory; it is persisted only when handleBoardStatus
                // later calls saveETag.
                setEtagAfterResponse(response);
                break;

            case POST:

                if (getDataFromCache()) {
                    // キャッシュ取得に成功したら、これ以降の処理は行わない
                    return;
                }
                HttpPost httpPost = new HttpPost(url);
                // Both the file and the part name are required; otherwise no multipart body is
                // attached.
                if (file != null && fileMultipartName != null) {

                    FileBody bin = new FileBody(file);

                    MultipartEntity reqEntity = new MultipartEntity(
                            HttpMultipartMode.BROWSER_COMPATIBLE);
                    reqEntity.addPart(fileMultipartName, bin);
                    httpPost.setEntity(reqEntity);
                }

                // setEntity replaces any earlier entity, so when a file part and json are both
                // set, only the JSON body is sent.
                if (json != null) {
                    byte[] postBodyByte = json.getBytes();
                    HttpEntity httpBody = new ByteArrayEntity(postBodyByte);
                    httpPost.setHeader("Content-type", "application/json");
                    httpPost.setEntity(httpBody);
                }

                setEtagBeforeRequest(httpPost);
                httpPost.addHeader("Accept-Encoding", "gzip,deflate");

                response = client.execute(httpPost, httpContext);
                setEtagAfterResponse(response);

                break;
            // PUT bypasses the cache and ETag handling and sends neither the custom headers nor
            // Accept-Encoding.
            case PUT:
                HttpPut putRequest = new HttpPut(url);

                if (json != null) {
                    byte[] postBodyByte = json.getBytes();
                    HttpEntity httpBody = new ByteArrayEntity(postBodyByte);
                    putRequest.setHeader("Content-type", "application/json");
                    putRequest.setEntity(httpBody);
                }

                response = client.execute(putRequest, httpContext);

                break;

            // DELETE sends only the custom headers, with no body and no cache lookup.
            case DELETE:
                HttpDelete deleteRequest = new HttpDelete(url);

                if (header != null) {
                    for (Map.Entry<String, String> entry : header.entrySet()) {
                        deleteRequest.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                response = client.execute(deleteRequest, httpContext);
                break;
            default:
                break;
            }

            // response stays null only for an unhandled httpType, and handleResponse then returns
            // null.
            final Object result = handleResponse(response);
            // A null result covers non-200 codes, 304, error codes in the body and empty entities;
            // in each case nothing is delivered, cached or recorded as board status.
            if (result != null) {
                handleResult(result);
                handleBoardStatus();
            }

        } catch (final OutOfMemoryError oome) {
            // Asks the VM to collect garbage before reporting, passing the error's message as the
            // failure code.
            System.gc();
            sendMessageForFailure(oome.getMessage());
        } catch (final Exception e) {
            sendMessageForFailure(e);
        } finally {
            // Runs on every exit path, including the early return after a cache hit.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * ETAG（リクエスト時）タグを設定する
     *
     * @param request リクエスト
     */
    private void setEtagBeforeRequest(HttpRequestBase request) {
        // キャッシュオプションが「1」または「8」のビットを含む時は、ETAGキャッシュを使用する。
        boolean etagEnabled = (cacheOption & 9) != 0;
        // For example, cacheOption 8 gives 8 & 9 = 8 and sends the header, while cacheOption 2
        // gives 2 & 9 = 0 and does not; nothing is sent without a loaded cache.
        if (hasCache && etagEnabled) {
            String etag = BoardStatusService.getInstance().getETag(boardId);
            if (etag != null && etag.length() > 0) {
                request.addHeader(IF_NONE_MATCH, etag);
            }
        }
    }

    /**
     * ETAG（レスポンス時）タグを取得し、キャッシュに保持する
     *
     * @param response レスポンス
     */
    private void setEtagAfterResponse(HttpResponse response) {
        // Unlike the request side, hasCache is not required here, so a first fetch with
        // cacheOption 1 still records the ETag it receives.
        boolean etagEnabled = (cacheOption & 9) != 0;
        if (etagEnabled) {
            Header etagheader = response.getFirstHeader(ETAG);
            if (etagheader != null) {
                String etag = etagheader.getValue();
                if (boardId != null && boardId.length() > 0
                        && etag != null && etag.length() > 0) {
                    BoardStatusService.getInstance().setETag(boardId, etag);
                }
            }
        }
    }

    /**
     * 保存されているキャッシュを取得する
     *
     * @return 取得結果 true/キャッシュが取得できた false/キャッシュが取得できなかった
     * @throws Exception
     */
    private boolean getDataFromCache() throws Exception {
        // Option 1 gives 1 & 0x34 = 0 and reads the cache, while option 16 gives 16 & 0x34 = 16
        // and skips it; with option 1 a cached copy is sent and the request still goes out,
        // whereas with option 2 the cached copy alone ends the run.
        if (cacheOption != 0 &&
                (cacheOption & 0x34) == 0) {
            loadFromCache();
            if (hasCache && !needToUpdate()) {
                return true;

            }
            // else キャッシュがない場合、通信が終わった後にハンドリングする
        }
        return false;
    }

    /**
     * Requires cacheOption to equal exactly 1 or 8, so masks that combine these with other bits
     * skip the board status update.
     */
    private void handleBoardStatus() throws Exception {
        if ((cacheOption == 1 || cacheOption == 8)
                && boardId != null
                && boardId.length() > 0) {

            // Makes a second, blocking request on the same client before the status is saved and
            // the broadcast is sent.
            checkLastModifiedTime();
            // 最終更新日とETagを永続化に保存する
            BoardStatusService.getInstance().saveLastModifiedTime();
            BoardStatusService.getInstance().saveETag();

            ExceptionHandler.printLog(TAG,
                                      "run() - saved boardStatus. boardId: " + boardId
                                      + ", lastModifiedTime: " + lastModifiedTime);

            ArtistApplication.getInstance().sendBroadcast(INTENT_LASTMODIFIED_UPDATED);
        }
    }

    /**
     * The handler receives what 200 with the result; the listener is used only when there is no
     * handler.
     */
    protected void handleResult(Object result) {
        // メインスレッドに結果を返却する
        if (handler != null) {
            Message msg = handler.obtainMessage(200, result);
            handler.sendMessage(msg);
        }
        else if (postResultListener != null) {
            postResultListener.onSuccess(result);
        }

        // Any option except 0 and 16 saves the result, including option 2 and masks containing
        // 0x34 bits that skipped the read.
        if (cacheOption != 0
                && cacheOption != 16) {
            // 保存されているキャッシュがあれば上書き保存をする
            if (hasCache) {
                // Removes the board's earlier entry before saving, so only the new result remains
                // for that board.
                DBDataCacheProviderImpl.getInstance().clearCache(boardId);
            }
            Map map = new HashMap();
            // Must match the key built in loadFromCache; for a POST, url "…/list" with json
            // {"a":1} is stored under "…/list{"a":1}".
            if (httpType == HttpType.POST) {
                map.put("url", url + json);
            }
            else {
                map.put("url", url);
            }
            map.put("boardId", boardId);
            map.put("result", result);
            map.put("priority", 0);

            DBDataCacheProviderImpl.getInstance().saveData(map);
        }
        else if (cacheOption == 16) {
            // Reads a declared field named "result" from the response object and passes it to
            // updateData as Items; any failure, including a wrong type, is only logged.
            try {
                // アイテムを取得して、更新日付を更新する。
                Field resultField = result.getClass().getDeclaredField("result");
                resultField.setAccessible(true);
                Object items = resultField.get(result);
                DBDataCacheProviderImpl.getInstance().updateData((Items) items);

            } catch (Exception e) {
                ExceptionHandler.printLog(TAG, e.getMessage());
            }
        }
    }

    /**
     * キャッシュを読み込む
     *
     * @throws Exception
     */
    protected void loadFromCache() throws Exception {

        Object object;
        if (httpType == HttpType.POST) {
            // The POST key joins url and json so that one endpoint with different bodies gets
            // separate entries.
            object = DBDataCacheProviderImpl.getInstance().loadData(url + json);
        }
        else {
            object = DBDataCacheProviderImpl.getInstance().loadData(url);
        }

        // Both the hit and hasCache depend on a handler, so requests that only have a listener
        // never read from the cache.
        if (object != null && handler != null) {
            Message msg = handler.obtainMessage(200, object);
            handler.sendMessage(msg);
            hasCache = true;
        }
    }

    /**
     * HTTPレスポンス処理
     *
     * @param response レスポンス
     * @return 指定クラス型にGSONでバインドされたオブジェクト
     * @throws Exception 処理例外
     */
    private Object handleResponse(HttpResponse response) throws Exception {

        // Returns null unless the status is 200 and the body is delivered; failures are reported
        // from inside this method.
        Object result = null;

        if (response != null) {
            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == 200) {

                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    Header ceheader = entity.getContentEncoding();
                    if (ceheader != null) {
                        HeaderElement[] codecs = ceheader.getElements();
                        // Wraps the original entity whenever any element is gzip or deflate, so
                        // several matching elements still yield a single wrapper.
                        for (int i = 0; i < codecs.length; i++) {
                            if (codecs[i].getName().equalsIgnoreCase("deflate")
                                    || codecs[i].getName().equalsIgnoreCase("gzip")) {
                                entity = new GzipDecompressingEntity(response.getEntity());
                            }
                        }
                    }

                    // A wrapped entity reports -1, so contentSize is -1 for compressed downloads.
                    contentSize = entity.getContentLength();
                    InputStream is = entity.getContent();

                    if (downloadPathFile != null) {
                        // ファイルをダウンロードする場合は直接ファイルに保存する
                        result = convertStreamToFile(is, downloadPathFile);
                    }
                    else if (clazz != null) {
                        // Reads the body as UTF-8 regardless of any charset the server declares.
                        result = gson.fromJson(new InputStreamReader(is, CHARSET), clazz);

                        // 結果がエラーの場合は
                        if (result != null && result instanceof ErrorType) {

                            String errorCode = ((ErrorType) result).getErrorCode();

                            if (errorCode != null && errorCode.length() > 0) {
                                // エラーコードが返ってきた場合はエラー処理をする
                                handleErrorCode(errorCode);
                                result = null;
                            } else if (result instanceof EntityStatus) {
                                // 削除済みのデータの場合。
                                handleDelete();
                            }
                        }
                    }
                }
            }
            else if (statusCode == 304) {
                // 304の場合
                ExceptionHandler.printLog(TAG, "statusCode", "304");
                // 変更がないため、処理はなにもしない
            }
            else {
                ExceptionHandler.printLog(TAG, "status code", String.valueOf(statusCode),
                                          "for url", url);
                // The status code becomes the lookup key; 404, for example, looks up the string
                // resource "error_404".
                sendMessageForFailure(String.valueOf(statusCode));
            }
        }
        return result;

    }

    /**
     * Integer.parseInt throws on a non-numeric code, and run() then reports that exception through
     * sendMessageForFailure(Exception).
     */
    protected void handleErrorCode(String error) throws Exception {

        // サーバーエラーの場合は、通信エラー時の処理をする
        int errorCode = Integer.parseInt(error);
        switch (errorCode) {
            case 302:
            case 50107:
            case 150101:
            case 150401:
                // These codes are passed on as numbers only: no message text is attached and no
                // listener is called.
                sendMessageForFailureCode(errorCode);
                break; // predefined error codes
            case 20403: // 削除されていたときの処理
                // Clears the post's cache entry before reporting the code.
                handleDelete();
                sendMessageForFailure(error);
                break;
            case 401:
                // Clears the stored login info when there is one, then reports the code like any
                // other failure.
                LoginInfo loginInfo = BeanContainerImpl.instance()
                                                                        .getBean(LoginInfo.class);
                if (loginInfo != null) {
                    loginInfo.clear();
                }
                sendMessageForFailure(error);
                break;
            case 40404:
                // Drops the board's cached data before reporting.
                DBDataCacheProviderImpl.getInstance().clearCache(boardId);
                sendMessageForFailure(error);
                break;
            default:
                sendMessageForFailure(error);
        }

    }

    /**
     * postId keys the cache entry removed; nothing happens while it is null or empty.
     */
    protected void handleDelete() {
        if (postId != null && postId.length() > 0) {
            DBDataCacheProviderImpl.getInstance().removeCache(postId);
        }
    }

    /**
     * Logs the exception, then reports a full disk with the insufficient-space text, and any other
     * exception by passing its message to the string version.
     */
    private void sendMessageForFailure(Exception e) {
        ExceptionHandler.printException(TAG, e);
        // ネットワーク通信エラーが発生したときは、上位にメッセージで伝えるようにする。
        if (handler != null) {
            if ("No space left on device".equals(e.getMessage())) {
                // 端末の空き容量がないことを伝える
                Message msg = handler.obtainMessage();
                msg.what = 500;
                msg.obj = ArtistApplication.getInstance().getResources()
                                                         .getString(R.string.insufficient_disc_space);
                handler.sendMessage(msg);
            }
            else {
                sendMessageForFailure(e.getMessage());
            }

        }
        else if (postResultListener != null) {
            postResultListener.onFailure();
        }
    }

    /**
     * エラーコードから上位に伝えるメッセージを作成する
     *
     * @param error エラーコード
     */
    private void sendMessageForFailure(String error) {
        // Looks up a string resource named "error_" plus the code; code "404" resolves to
        // "error_404", and a missing resource gives id 0.
        ExceptionHandler.printException(TAG, error);
        if (handler != null) {
            // 通信エラーのメッセージを取得する
            int errorId = ArtistApplication.getInstance().getResources()
                    .getIdentifier("error_" + error, "string",
                                   ArtistApplication.getInstance().getPackageName());
            ExceptionHandler.printLog(TAG, "network error code", String.valueOf(errorId));

            Message msg = handler.obtainMessage();
            msg.what = 500;

            // Unknown codes fall back to the generic toast text, and arg2 carries the code only
            // when it is numeric.
            if (errorId == 0) {
                // リソースが存在しない場合
                // 不明なエラーコードの場合

                if (StringUtility.isNumber(error)) {
                    msg.arg2 = Integer.valueOf(error);
                }
                msg.obj = ArtistApplication.getInstance().getResources().getString(R.string.toast_error);
            }
            else {
                msg.arg2 = Integer.valueOf(error);
                msg.obj = ArtistApplication.getInstance().getResources().getString(errorId);
            }

            // For option 1 or 8 with no cached copy, arg1 is set to 256 and a NetworkHandler keeps
            // this runnable so the same request can be run again.
            if (!hasCache && (cacheOption == 1 ||
                    cacheOption == 8)) {
                // キャッシュがない場合は、再試行できるようにする
                msg.arg1 = 256;

                if (handler instanceof NetworkHandler) {
                    ((NetworkHandler) handler).setRetryRunnable(this);
                }
            }

            handler.sendMessage(msg);
        }
        else if (postResultListener != null) {
            postResultListener.onFailure();
        }
    }

    /**
     * Sends what 500 with the code in arg1 and no obj, and does nothing when only a listener is
     * set.
     */
    private void sendMessageForFailureCode(int errorCode) {
        ExceptionHandler.printException(TAG, String.valueOf(errorCode));
        // エラーのみを伝える。処理は伴わない場合
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 500;
            msg.arg1 = errorCode;

            handler.sendMessage(msg);
        }
    }

    /**
     * Cacheを使っているものが更新の対象か否か
     *
     * @return true 更新対象 false
     */
    private boolean needToUpdate() {
        // 他に追加処理があれば追加
        return cacheOption != 2;
    }

    /**
     * 最終更新日を取得し、最新のものであれば、それを保存する
     *
     * @throws Exception
     */
    private void checkLastModifiedTime() throws Exception {
        // Only the first 100 boards come back, so a board beyond them leaves its stored time
        // unchanged.
        String boardUrl = String.format(Locale.ENGLISH,
                                        "%s/artist/%s/boards?fetchSize=100",
                                        ArtistApplication.getInstance().getAPI("domain"),
                                        ArtistApplication.getInstance().getAPI("cafeid"));
        HttpGet getRequest = new HttpGet(boardUrl);
        // Sent without the login cookie context and without the X-CAFE or gzip headers that the
        // main GET adds.
        HttpResponse response = client.execute(getRequest);

        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == 200) {

            HttpEntity entity = response.getEntity();
            Object result = null;
            if (entity != null) {
                InputStream is = entity.getContent(); // GSONに変換をすることがあらかじめわかっているので、ここでは変換の処理をしない。
                result = gson.fromJson(new InputStreamReader(is, CHARSET), Boards.class);
            }

            // 結果がBoardsの場合は
            if (result != null && result instanceof Boards) {
                // A null value means no time has been stored yet, so the first matching board
                // always records its time.
                Long lastModified = BoardStatusService.getInstance().getLastModifiedTime(boardId);

                for (SimpleBoard board : ((Boards) result).getResult().getItems()) {

                    if (boardId.equals(board.getId())) {
                        // With a stored 1000 and a board value of 1500, the time is saved and the
                        // new badge is recalculated; a value of 1000 or less changes nothing.
                        if (lastModified == null || lastModified < board.getLastModified()) {

                            final long lastModifiedTime = board.getLastModified();

                            BoardStatusService.getInstance().setLastModifiedTime(boardId, lastModifiedTime);
                            BoardStatusService.getInstance().calcNewBadge(boardId, lastModifiedTime);
                        }
                        // Stops at the first board whose id matches, whether or not it was newer.
                        return;
                    }

                }
            }

        }
    }

    /**
     * Converts InputStream to a string
     *
     * @param is InputStream to convert to String
     * @return converted string
     */
    static String convertStreamToString(InputStream is) {

        // Decodes with the platform default charset and appends "\n" after every line, so text
        // that ended without a newline gains one.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // A read failure is printed and the text read so far is returned.
            e.printStackTrace();
        } finally {
            try {
                // The caller's stream is closed here even when reading fails.
                is.close();
            } catch (IOException e) {
                ExceptionHandler.printLog(TAG, e.getMessage());
            }
        }

        return sb.toString();
    }

    /**
     * Replaces the https scheme with a socket factory that delegates to the default SSL factory
     * and sets the host name on the socket's address first.
     */
    private void workAroundReverseDnsBugInHoneycombAndEarlier(HttpClient client) {
        // Sets the host name on the socket's address before the SSL handshake to avoid a reverse DNS lookup
        SocketFactory socketFactory = new LayeredSocketFactory() {
            SSLSocketFactory delegate = SSLSocketFactory.getSocketFactory();

            @Override
            public Socket createSocket() throws IOException {
                return delegate.createSocket();
            }

            @Override
            public Socket connectSocket(Socket sock, String host, int port,
                    InetAddress localAddress, int localPort, HttpParams params) throws IOException {
                return delegate.connectSocket(sock, host, port, localAddress, localPort, params);
            }

            @Override
            public boolean isSecure(Socket sock) throws IllegalArgumentException {
                return delegate.isSecure(sock);
            }

            @Override
            public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                    throws IOException {
                // Only this layered overload injects the host name; plain sockets created through
                // the other overloads pass straight to the delegate.
                injectHostname(socket, host);
                return delegate.createSocket(socket, host, port, autoClose);
            }

            // Writes the private hostName field of the socket's InetAddress by reflection; any
            // exception is swallowed, so the handshake proceeds either way.
            private void injectHostname(Socket socket, String host) {
                try {
                    Field field = InetAddress.class.getDeclaredField("hostName");
                    field.setAccessible(true);
                    field.set(socket.getInetAddress(), host);
                } catch (Exception ignored) {
                }
            }
        };

        // Binds the factory to port 443, replacing the client's default https registration.
        client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", socketFactory, 443));
    }

    /**
     * ストリームをファイルに保存する
     *
     * @param is
     * @param pathFile
     * @throws IOException
     */
    private String convertStreamToFile(InputStream is, String pathFile) throws IOException {

        String resultPath = null;
        // The buffered wrapper is what the retry path resets before writing the file again.
        BufferedInputStream bis = new BufferedInputStream(is);
        try {
            resultPath = saveFile(pathFile, bis);
        } catch (IOException ioe) {
            // A full disk frees up to twice contentSize from the image cache and retries only if
            // at least contentSize was freed. For example, at 1,000,000 bytes it asks for
            // 2,000,000 and needs 1,000,000. Any other IOException is passed on to the caller.
            if ("No space left on device".equals(ioe.getMessage())) {
                long removedSize = ImageProviderEx.getInstance().squeezeCacheSpace(contentSize * 2);
                if (removedSize < contentSize) {
                    throw ioe;
                }
                else {
                    bis.reset();
                    resultPath = saveFile(pathFile, bis);
                }
            }
            else {
                throw ioe;
            }
        } finally {
            try {
                // Closing the buffered stream also closes the response stream beneath it.
                bis.close();
            } catch (IOException e) {
                ExceptionHandler.printException(TAG, e);
            }
        }

        return resultPath;
    }

    /**
     * Creates the parent directories and the file if they are missing, truncates any existing
     * content, copies the stream in 8192-byte chunks and returns the path it was given.
     */
    private String saveFile(String pathFile, BufferedInputStream bis) throws IOException,
            FileNotFoundException {
        Utility.makeDirectory(pathFile);
        File file = new File(pathFile);

        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream fos = new FileOutputStream(file);

        try {
            byte[] buffer = new byte[8192];

            int read;
            // Stops when read returns 0 or -1.
            while ((read = bis.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }
            fos.flush();
        } finally {
            // The output stream is closed even if a write fails, and the IOException is passed on
            // to the caller.
            fos.close();
        }

        return pathFile;
    }

    /**
     * Wraps an entity whose body is gzip data, so that callers read it decompressed.
     */
    static class GzipDecompressingEntity extends HttpEntityWrapper {

        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException {
            // the wrapped entity's getContent() decides about repeatability
            InputStream wrappedin = wrappedEntity.getContent();
            // Each call wraps a new content stream from the wrapped entity, so repeat reads work
            // only if that entity can be read more than once.
            return new GZIPInputStream(wrappedin);
        }

        @Override
        public long getContentLength() {
            // length of ungzipped content is not known
            return -1;
        }
    }
}

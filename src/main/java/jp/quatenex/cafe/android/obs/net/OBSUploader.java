/*
 * Uploads a local file to an object-storage endpoint as a multipart/form-data POST written by hand
 * over a plain or TLS socket, and can resume from an offset the server reports. It also posts to
 * fetch object info and RTS info, and downloads images into Bitmaps. A typical resume feeds the
 * ObjectInfoModel from requestObjectInfo into uploadWithObjectInfo, which calls uploadSocket.
 * uploadSocket builds the multipart preamble and epilogue, computes Content-Length, writes headers
 * (subclasses add their own through writeParamsToStream), streams the file and requires a 201
 * status line. Cancellation is polled through checkCanceled before each network step and before
 * each file chunk.
 */
package jp.quatenex.cafe.android.obs.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.cafe.android.api.model.post.upload.ObjectInfoModel;
import jp.quatenex.cafe.android.api.task.upload.MediaUploadCanceller;
import jp.quatenex.cafe.android.obs.OBSServiceType;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.util.NumericUtils;
import jp.quatenex.common.android.image.AndroidHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OBSUploader {

    /**
     * Progress interval is the file size divided by this count, so each step is about one percent
     * of the file.
     */
    private static final int PROGRESS_UPDATE_COUNT = 100;
    /**
     * Milliseconds; used as the socket SO_TIMEOUT and as the read timeout in openPostConnection.
     */
    private static final int READ_TIMEOUT_UPLOAD = 10000;
    /**
     * Milliseconds; applied only through openPostConnection.
     */
    private static final int CONNECT_TIMEOUT_UPLOAD = 10000;
    /**
     * 64 KiB read from the file and written to the socket per loop pass.
     */
    private static final int BUFFER_SIZE = 64 * 1024;
    private static final String LINE_START = "--";
    /**
     * CRLF, required after every HTTP header line and multipart delimiter.
     */
    private static final String LINE_END = "\r\n";

    /**
     * Receives bytes sent so far and the total used for progress, which is -1 when the total is
     * unknown.
     */
    public static interface ProgressUpdatable {
        void updateProgress(long progress, long contentLength);
    }

    /**
     * ASCII-only alphabet, so the String built from the boundary bytes has one char per byte.
     */
    private static byte[] MULTIPART_CHARS = EncodingUtils.getAsciiBytes("-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

    /**
     * Every service type, including any not listed, falls through to default and gets a
     * CafeOBSSocketUploader.
     */
    public static OBSUploader getInstance(OBSServiceType serviceType) {
        switch (serviceType) {
            case CAFE:
            default:
                return new CafeOBSSocketUploader();
        }
    }

    /**
     * A new Random is made per call, and each byte is drawn uniformly from MULTIPART_CHARS.
     */
    private static byte[] generateMultipartBoundary() {
        final Random rand = new Random();
        int count = rand.nextInt(11) + 30; // a random size from 30 to 40
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)];
        }
        return bytes;
    }

    /**
     * Polled between steps; checkCanceled turns a true isCanceled into a CancelException.
     */
    public static interface Cancelable {
        boolean isCanceled();
    }
    /**
     * Checked exception thrown by checkCanceled to abort an upload or an info request.
     */
    public static class CancelException extends Exception {
        private static final long serialVersionUID = 1L;

        public CancelException() {
        }

        public CancelException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public CancelException(String detailMessage) {
            super(detailMessage);
        }

        public CancelException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * objectInfo is null for a fresh upload, or the result of requestObjectInfo to resume. Returns
     * 201 or throws.
     */
    public final int uploadWithObjectInfo(OBSRequest uploadRequest, ObjectInfoModel objectInfo, ProgressUpdatable progressUpdatable, Cancelable cancelable) throws IOException, CancelException {
        return uploadSocket(uploadRequest, objectInfo, progressUpdatable, cancelable);
    }

    /**
     * Sends the whole file, because no resume information is passed.
     */
    public final int upload(OBSRequest uploadRequest, ProgressUpdatable progressUpdatable, Cancelable cancelable) throws IOException, CancelException {
        return uploadWithObjectInfo(uploadRequest, null, progressUpdatable, cancelable);
    }

    /**
     * Returns 201 on success. A missing status line, a non-HTTP status line or any other code
     * raises IOException, and a cancel raises CancelException.
     */
    public final int uploadSocket(OBSRequest uploadRequest, ObjectInfoModel objectInfo, ProgressUpdatable progressUpdatable, Cancelable cancelable) throws IOException, CancelException {
        checkCanceled(cancelable);
        final String localFilePath = uploadRequest.getLocalpath();
        final String strUrl = uploadRequest.getTargetUrl();
        // The builder supplies both the JSON "params" part and the Range value set by putRange.
        final OBSRequestParamsBuilder requestParamsBuilder = OBSRequestParamsBuilder.newBuilder(uploadRequest);
        // The same boundary must appear in the content-type header and in every delimiter line.
        String multiPartBoundary = new String(generateMultipartBoundary());
        String mimeType = getMimeTypeFromFile(localFilePath);
        File file = new File(localFilePath);

        String uploadUrl = strUrl;

        Logger.d("=====================================");
        Logger.d("==       SOCKET POST UPLOAD        ==");
        Logger.d("== " + uploadUrl + " ==");
        Logger.d("=====================================");
        URL url= new URL(uploadUrl);

        String host = url.getHost();
        String filename = url.getFile();
        // URL.getPort gives -1 when the URL names no port, so the protocol default is used
        // instead, for example 443 for https.
        int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();

        long fileLength = file.length();
        // resume from the server-side offset when the object is incomplete
        boolean isContinuousUpload = false;
        if (objectInfo != null && objectInfo.isIncompleted()) {
            isContinuousUpload = true;
        }
        // putRange receives the full file length, so it must run before the offset is subtracted
        // below.
        requestParamsBuilder.putRange(objectInfo, fileLength);

        if (isContinuousUpload) {
            // fileLength becomes the bytes still to send: a 1,000,000-byte file with offset
            // 400,000 leaves 600,000.
            fileLength -= objectInfo.getOffset();
        }

        // Preamble: a "params" part carrying the builder's JSON, then the "Filedata" part header.
        // Its blank line means raw file bytes follow directly.
        StringBuilder startSb = new StringBuilder();
        startSb.append(LINE_START).append(multiPartBoundary).append(LINE_END);
        startSb.append("Content-Disposition: form-data; name=\"").append("params").append("\"");
        startSb.append(LINE_END).append(LINE_END);
        startSb.append(requestParamsBuilder.toJSONString());
        startSb.append(LINE_END);

        startSb.append(LINE_START).append(multiPartBoundary).append(LINE_END);
        startSb.append("Content-Disposition: form-data; name=\"").append("Filedata").append("\";");
        startSb.append(" filename=\"").append(file.getName()).append("\"").append(LINE_END);
        startSb.append("Content-Type: ").append(mimeType).append(LINE_END);
        startSb.append(LINE_END);
        Logger.d(startSb.toString());

        // Epilogue: CRLF to end the file bytes, then the closing delimiter "--boundary--".
        StringBuilder endSb = new StringBuilder();
        endSb.append(LINE_END);
        endSb.append(LINE_START).append(multiPartBoundary).append(LINE_START).append(LINE_END);
        Logger.d(endSb.toString());

        // Content-Length must equal exactly the bytes written after the header block: preamble,
        // remaining file bytes and epilogue. For example, 200 + 600,000 + 40 gives 600,240.
        // The preamble is counted in UTF-8 bytes, and the epilogue is ASCII, one byte per char.
        final long uploadContentLength = EncodingUtils.getBytes(startSb.toString(), "UTF-8").length + fileLength + endSb.length();

        Socket socket = null;
        int resCode = -1;
        InputStream is = null;
        BufferedReader br = null;
        OutputStream os = null;
        FileInputStream fis = null;
        checkCanceled(cancelable);
        try {
            socket = createSocket(url, host, port);

            // Fails early when the socket is not connected, before any bytes are written.
            if(socket.isConnected() == !true)
                throw new SocketException("can't establish socket-connection");

            // SO_TIMEOUT limits each blocking read of the response to 10 s.
            socket.setSoTimeout(READ_TIMEOUT_UPLOAD);
            Logger.d("host:"+host+" path:"+filename+" port:"+port);
            os = socket.getOutputStream();
            socket.setKeepAlive(true);

            // url.getFile() gives path plus query, which forms the request target. "connection:
            // close" makes the server end the stream after its response.
            os.write(new String("POST "+filename+" HTTP/1.1"+LINE_END).getBytes());
            os.write(new String("Content-Length: "+Long.toString(uploadContentLength)+LINE_END).getBytes());
            os.write(new String("accept: */*"+LINE_END).getBytes());
            os.write(new String("content-type: multipart/form-data; boundary="+multiPartBoundary+LINE_END).getBytes());
            os.write(new String("connection: close"+LINE_END).getBytes());
            os.write(new String("cache-control: no-cache"+LINE_END).getBytes());
            os.write(new String("Host: "+host+LINE_END).getBytes());

            // Subclass header lines go here. Each must end with CRLF, because the next write
            // closes the header block.
            writeParamsToStream(requestParamsBuilder, os);

            // The blank line ends the headers; every byte after it counts toward Content-Length.
            os.write(new String(LINE_END).getBytes());

            // UTF-8, the same encoding used when the preamble was counted.
            os.write(EncodingUtils.getBytes(startSb.toString(), "UTF-8"));
            final byte[] data = new byte[BUFFER_SIZE];
            int length;
            fis = new FileInputStream(file);
            // available() on a freshly opened stream serves as the progress total. When it is 0 or
            // less it becomes -1, so progressInterval is 0 and every chunk reports progress.
            final int contentLength = (fis.available()<=0) ? -1: fis.available();
            int uploadedTotal = 0;
            final boolean shouldUpdateProgress = progressUpdatable != null;
            long progressInterval = contentLength / PROGRESS_UPDATE_COUNT;
            // The index rises by one per report. When a 64 KiB chunk exceeds the interval (for
            // example an interval of 10,000), each chunk reports until index times interval passes
            // the running total.
            int nextProgressIndex = 1;
            // Skips the bytes the server already holds, and starts the running total at the offset
            // so progress covers the whole file.
            if (isContinuousUpload) {
                final long offset = objectInfo.getOffset();
                fis.skip(offset);
                uploadedTotal += offset;
            }
            while (true){
                length = fis.read(data, 0, data.length);
                if (length == -1) {
                    break;
                }
                // A cancel between chunks leaves the body unfinished; the finally block closes the
                // socket.
                checkCanceled(cancelable);
                os.write(data, 0, length);
                uploadedTotal += length;
                if (shouldUpdateProgress && uploadedTotal > progressInterval * nextProgressIndex) {
                    nextProgressIndex++;
                    Logger.d("update progress. progress=" + uploadedTotal + ",contentLength="+contentLength);
                    progressUpdatable.updateProgress(uploadedTotal, contentLength);
                }
            }

            // ASCII bytes, matching the one-byte-per-char count used in Content-Length.
            os.write(EncodingUtils.getAsciiBytes(endSb.toString()));
            os.flush();

            is=socket.getInputStream();
            br= new BufferedReader(new InputStreamReader(is));
            // Only the status line is read, for example "HTTP/1.1 201 Created", which splits into
            // parts[1] = "201".
            String line=br.readLine();

            Boolean normalResponseCode = false;
            if(line!=null){
                line.trim();

                if(line.startsWith("HTTP/1.")){
                    String[] parts=line.split(" ");
                    if (parts.length>=2){
                        try{
                            resCode=Integer.valueOf(parts[1]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            throw new IOException("ResponseCode is not CREATED(201). response ERROR");
                        }

                        // Only 201 counts as success; 200 and other 2xx codes are errors here.
                        if(resCode!=201) {
                            throw new IOException("ResponseCode is not CREATED(201). responseCode="+resCode);
                        }
                        Logger.d("Success Upload");
                        normalResponseCode = true;
                    }
                }
            }

            if (normalResponseCode) {
                return resCode;
            } else {
                // Reached when the stream ended at once, the line was not HTTP/1.x, or it held no
                // code field.
                throw new IOException("ResponseCode is not CREATED(201). response ERROR");
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch(Exception ignore) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch(Exception ignore) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch(Exception ignore) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch(Exception ignore) {
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch(Exception ignore) {
                }
            }
        }
    }

    /**
     * Plain Socket for any protocol other than https. For https, the default SSLSocketFactory is
     * used and the handshake runs at once, so the session exists for the hostname check. SSLSocket
     * does not verify the hostname itself, so the default HostnameVerifier does it. On a mismatch
     * the socket is closed and SSLPeerUnverifiedException is thrown.
     */
    private static Socket createSocket(URL url, String host, int port) throws IOException {
        if (!"https".equalsIgnoreCase(url.getProtocol())) {
            return new Socket(host, port);
        }
        SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port);
        sslSocket.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
            sslSocket.close();
            throw new SSLPeerUnverifiedException("hostname mismatch: " + host);
        }
        return sslSocket;
    }

    /**
     * Posts the builder's parameters plus the RTS parameters and returns an RTSResult. It returns
     * null if an IOException arises before a response or the 200 body is not valid JSON. For a
     * non-200 response it returns a result holding only the code, because the IOException thrown
     * there is caught below.
     */
    public final RTSResult requestRtsInfo(String url, OBSRequestParamsBuilder requestParamsBuilder) {
        HttpURLConnection con = null;
        RTSResult rtsResult = null;

        try {
            con = CafeHttpUrlConnectionFactory.openPostConnection(url);
            con.setRequestProperty("Connection", "close");
            con.setUseCaches(false);

            // addRTSParams must run before toGetParameter so the RTS fields are in the body.
            requestParamsBuilder.addRTSParams();
            String paramter = requestParamsBuilder.toGetParameter();

            con.connect();

            //send params
            OutputStream out = new BufferedOutputStream(con.getOutputStream());
            try {
                out.write(EncodingUtils.getAsciiBytes(paramter));
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                out.close();
            }

            // Reading the response code completes the request after the body stream is closed.
            int responseCode = con.getResponseCode();
            if (responseCode == 200) {
                InputStream is = con.getInputStream();
                try {
                    String response = convertStreamToString(is);
                    try {
                        JSONObject obj = new JSONObject(response);

                        rtsResult = new RTSResult(obj, responseCode);
                    } catch (JSONException e) {
                        Logger.e("Error Parsing JSONString: " + response);
                        e.printStackTrace();
                    }
                } finally {
                    is.close();
                }
            } else {
                // Assigned before the throw, so the catch below still returns this result and
                // isOK() is false for the caller.
                rtsResult = new RTSResult(null, responseCode);
                Logger.d("ResponseCode is not CREATED(200). responseCode="+responseCode + ". targetUrl=" +url);
                throw new IOException("ResponseCode is not CREATED(201). responseCode="+responseCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return rtsResult;
    }

    /**
     * Decodes with the platform default charset and ends each line with "\n", so non-empty output
     * ends in a newline. A read error returns whatever was read up to that point. Closing the
     * reader also closes the stream under it.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Uses HandyHttpClientImpl's shared user agent.
     */
    public Bitmap downloadToBitmap(String targetUrl) {
        return downloadToBitmapWithParams(targetUrl, HandyHttpClientImpl.userAgent);
    }

    /**
     * Returns null when the request cannot be built, the status is not 200, there is no entity,
     * BitmapFactory cannot decode the bytes, or any exception is raised. The client is closed in
     * finally.
     */
    public Bitmap downloadToBitmapWithParams(String targetUrl, String userAgent) {
        Bitmap bmp = null;

        HttpGet method;
        try {
            method = CafeHttpUrlConnectionFactory.getRequestForHttpClient(targetUrl, userAgent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return bmp;
        }

        // A new client is created per call, so nothing is pooled between downloads.
        HttpClient httpClient = AndroidHttpClient.newInstance("Android");

        try {
            HttpResponse rsp = httpClient.execute(method);
            if (rsp.getStatusLine().getStatusCode() == 200) {
                final HttpEntity responseEntity = rsp.getEntity();
                if (responseEntity != null) {
                    InputStream responseInputStream = null;
                    try {
                        responseInputStream = responseEntity.getContent();
                        bmp = BitmapFactory.decodeStream(responseInputStream);
                    } finally {
                        if (responseInputStream != null) {
                            responseInputStream.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpClient instanceof AndroidHttpClient) {
                ((AndroidHttpClient) httpClient).close();
            }
        }

        return bmp;
    }

    /**
     * Hooks: the first writes extra header lines into the raw socket request; the second sets
     * headers on a connection before it connects, and requestObjectInfo calls it.
     */
    abstract void writeParamsToStream(OBSRequestParamsBuilder requestParamsBuilder, OutputStream outputStream) throws IOException;
    abstract void writeParamsToConnection(OBSRequest obsRequest, HttpURLConnection con);

    /**
     * Both hooks delegate to CafeHttpUrlConnectionFactory; the builder and request arguments are
     * not read.
     */
    static class CafeOBSSocketUploader extends OBSUploader {
        @Override
        void writeParamsToStream(OBSRequestParamsBuilder requestParamsBuilder, OutputStream outputStream) throws IOException {
            CafeHttpUrlConnectionFactory.writeCafeHeadersToOutputStream(outputStream);
        }
        @Override
        void writeParamsToConnection(OBSRequest obsRequest, HttpURLConnection con){
            CafeHttpUrlConnectionFactory.setHeaders(con);
        }
    }

    /**
     * Returns an unconnected POST connection with 10 s timeouts and input and output enabled.
     * Callers add properties and headers before connect().
     */
    public static final HttpURLConnection openPostConnection(String urlStr) throws IOException {
        URL url = new URL(urlStr);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(CONNECT_TIMEOUT_UPLOAD);
        conn.setReadTimeout(READ_TIMEOUT_UPLOAD);
        conn.setDoInput(true);
        conn.setDoOutput(true);

        return conn;
    }

    /**
     * Posts "oid=<id>" and fills an ObjectInfoModel from the JSON reply. Any IOException,
     * including the one raised for a non-200 code, is caught, and the model is returned with its
     * fields unset. CancelException still propagates.
     */
    public final ObjectInfoModel requestObjectInfo(OBSRequest uploadRequest, Cancelable cancelable) throws IOException, CancelException {
        if (AppConfig.isDebug()) { Log.d("OBS", "requestObjectInfo : oid=" + uploadRequest.getObjectId()); }
        checkCanceled(cancelable);
        final String oid = uploadRequest.getObjectId();
        final String url = uploadRequest.getObjectInfoUrl();
        final ObjectInfoModel objectInfoModel = new ObjectInfoModel();

        HttpURLConnection con = null;

        try {
            con = openPostConnection(url);
            con.setRequestProperty("Connection", "close");
            con.setUseCaches(false);

            // Headers must be set before connect() below, or the connection rejects them.
            writeParamsToConnection(uploadRequest, con);

            String paramter = "oid=" + oid;

            con.connect();

            checkCanceled(cancelable);

            //send params
            OutputStream out = new BufferedOutputStream(con.getOutputStream());
            try {
                out.write(EncodingUtils.getAsciiBytes(paramter));
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                out.close();
            }

            checkCanceled(cancelable);

            int responseCode = con.getResponseCode();
            if (responseCode == 200) {
                InputStream is = con.getInputStream();
                try {
                    String response = convertStreamToString(is);
                    if (AppConfig.isDebug()) { Log.d("OBS", "objectInfo=" + response); }
                    try {
                        JSONObject obj = new JSONObject(response);
                        // optString returns "" for a missing key, so absent fields become empty
                        // strings instead of errors.
                        objectInfoModel.setUploadStatusString(obj.optString("status"));
                        objectInfoModel.setCtime(obj.optString("ctime"));
                        objectInfoModel.setMime(obj.optString("mime"));
                        objectInfoModel.setName(obj.optString("name"));
                        // The server may send offset and size as strings, so they are parsed
                        // through NumericUtils rather than optLong.
                        objectInfoModel.setOffset(NumericUtils.valueOfLong(obj.optString("offset")));
                        objectInfoModel.setSize(NumericUtils.valueOfLong(obj.optString("size")));
                    } catch (JSONException e) {
                        Logger.e("Error Parsing JSONString: " + response);
                        e.printStackTrace();
                    }
                } finally {
                    is.close();
                }
            } else {
                Logger.d("ResponseCode is not CREATED(200). responseCode="+responseCode + ". targetUrl=" +url);
                throw new IOException("ResponseCode is not CREATED(201). responseCode="+responseCode);
            }

            // A cancel after a successful reply still discards the filled model by throwing.
            checkCanceled(cancelable);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return objectInfoModel;
    }

    /**
     * Takes the extension with getFileExtensionFromUrl and looks it up; returns null when the
     * extension has no mapping.
     */
    private static String getMimeTypeFromFile(String filePath) {
        MimeTypeMap type = MimeTypeMap.getSingleton();
        String mimeType = type.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath));
        return mimeType;
    }

    /**
     * A MediaUploadCanceller is handed to its own static check. Any other Cancelable throws when
     * it reports canceled, and null means never canceled.
     */
    public static final void checkCanceled(Cancelable cancelable) throws CancelException {
        if (cancelable instanceof MediaUploadCanceller) {
            MediaUploadCanceller.checkCancelled(cancelable);
        } else if (cancelable != null && cancelable.isCanceled()) {
            throw new CancelException();
        }
    }
}

/*
 * Holds an RTS reply: the HTTP response code plus playback fields taken from the JSON "video"
 * object, or from "audio" when "video" is absent or null. The fields stay at empty strings and
 * false when the JSON is null, neither key is present, or the chosen value is not an object. The
 * constructor swallows that exception. isOK depends only on the response code.
 */
package jp.quatenex.cafe.android.obs.net;

import org.json.JSONObject;

public class RTSResult {

    private static final String RESULT = "result";
    private static final String RESULTMESSAGE = "resultMessage";
    private static final String DIRECTPLAY = "directPlay";
    private static final String STREAMINGURL = "streamingUrl";
    private static final String DOWNLOADURL = "downloadUrl";
    private static final String SEEKABLE = "seekable";
    private static final String LIVEMODE = "livemode";

    private static final String VIDEO = "video";
    private static final String AUDIO = "audio";

    private int responseCode;
    private String result = "";
    private String resultMessage = "";
    private boolean directPlay = false;
    private String streamingUrl = "";
    private String downloadUrl = "";
    private boolean seekable = false;
    private boolean livemode = false;

    /**
     * isNull is true for a missing key and for JSON null. getJSONObject throws before parse runs
     * when the value is not an object, so the fields are either all parsed or all left at their
     * defaults.
     */
    public RTSResult(JSONObject jsonObj, int responseCode) {
        this.responseCode = responseCode;
        try {
            if (jsonObj != null) {
                if (!jsonObj.isNull(VIDEO)) {
                    parse(jsonObj.getJSONObject(VIDEO));
                } else if (!jsonObj.isNull(AUDIO)) {
                    parse(jsonObj.getJSONObject(AUDIO));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The opt methods never throw: a missing string becomes "" and a missing boolean becomes the
     * false given here.
     */
    private void parse(JSONObject jsonObj) {
        result = jsonObj.optString(RESULT);
        resultMessage = jsonObj.optString(RESULTMESSAGE);
        directPlay = jsonObj.optBoolean(DIRECTPLAY, false);
        streamingUrl = jsonObj.optString(STREAMINGURL);
        downloadUrl = jsonObj.optString(DOWNLOADURL);
        seekable = jsonObj.optBoolean(SEEKABLE, false);
        livemode = jsonObj.optBoolean(LIVEMODE, false);
    }

    /**
     * Checks only the HTTP status, so a 200 with an empty or unparsable payload still counts as
     * OK.
     */
    public boolean isOK() {
        return (this.responseCode == 200);
    }
    public int getResponseCode() {
        return responseCode;
    }

    public String getResult() {
        return result;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public boolean isDirectPlay() {
        return directPlay;
    }

    public String getStreamingUrl() {
        return streamingUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isSeekable() {
        return seekable;
    }

    public boolean isLivemode() {
        return livemode;
    }

    /**
     * Comma-separated "key : value" pairs of the parsed fields; the response code is not included.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(RESULT).append(" : ").append(result).append(", ");
        sb.append(RESULTMESSAGE).append(" : ").append(resultMessage).append(", ");
        sb.append(DIRECTPLAY).append(" : ").append(directPlay).append(", ");
        sb.append(STREAMINGURL).append(" : ").append(streamingUrl).append(", ");
        sb.append(DOWNLOADURL).append(" : ").append(downloadUrl).append(", ");
        sb.append(SEEKABLE).append(" : ").append(seekable).append(", ");
        sb.append(LIVEMODE).append(" : ").append(livemode);

        return sb.toString();
    }
}

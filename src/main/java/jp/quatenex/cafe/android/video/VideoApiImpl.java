/*
 * Runs the video service calls. Each of the three XML calls builds a fresh RequestGetVideoUrl,
 * parses the reply with VideoUrlHandler, then shuts the task down. A result code of 0 yields the
 * value; any other code is stored in responseCode and the method returns null or false.
 * getObsPlayUrl calls a JSON endpoint instead.
 */
package jp.quatenex.cafe.android.video;

import java.io.InputStream;

import jp.quatenex.cafe.android.api.helper.GetApi;
import jp.quatenex.cafe.android.api.helper.GetRequestParam;
import jp.quatenex.cafe.android.api.helper.ItemJacksonParser;
import jp.quatenex.cafe.android.api.model.post.VideoPlayUrlResultModel;
import jp.quatenex.cafe.android.api.task.ApiRequestTask;

public class VideoApiImpl extends ApiRequestTask implements VideoApi {

    /**
     * Sent as the expire parameter when a play key is created.
     */
    public static final String VIDEO_EXPIRE = "43200";

    /**
     * Stays -1 until a call fails; after that it holds the most recent failure code, since
     * successful calls do not reset it.
     */
    private int responseCode = -1;

    public String getInKey(String vid) {
        RequestGetVideoUrl request = new RequestGetVideoUrl();
        request.setInkeyInfo(vid, VIDEO_EXPIRE);
        request.setUrlKey("createInKey");

        InputStream is = getResponseAsInputStream(request);

        VideoUrlHandler handler = new VideoUrlHandler();
        CafeVideoUtils.parseXml(is, handler);
        // Called after parsing, once the response stream has been consumed.
        shutdown();

        String inkey = null;
        if (handler.getCode() == 0) {
            inkey = handler.getInKey();
        } else {
            responseCode = handler.getCode();
        }

        return inkey;
    }

    public String getPlayUrl(String vid, String inkey) {
        RequestGetVideoUrl request = new RequestGetVideoUrl();
        request.setPlaykeyInfo(vid, inkey);
        request.setUrlKey("play");

        InputStream is = getResponseAsInputStream(request);

        VideoUrlHandler handler = new VideoUrlHandler();
        CafeVideoUtils.parseXml(is, handler);
        shutdown();

        String playUrl = null;
        if (handler.getCode() == 0) {
            playUrl = handler.getPlayUrl();
        } else {
            responseCode = handler.getCode();
        }

        return playUrl;
    }

    public boolean isVideoEncoding(String vid, String inkey) {
        RequestGetVideoUrl request = new RequestGetVideoUrl();
        request.setPlaykeyInfo(vid, inkey);
        request.setUrlKey("videoInfo");

        InputStream is = getResponseAsInputStream(request);

        VideoUrlHandler handler = new VideoUrlHandler();
        CafeVideoUtils.parseXml(is, handler);
        shutdown();

        boolean ret = false;
        // Only the result code is checked here; a code of 0 counts as true without reading any
        // other field.
        if (handler.getCode() == 0) {
            ret = true;
        } else {
            responseCode = handler.getCode();
        }
        return ret;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public VideoPlayUrlResultModel getObsPlayUrl(long cafeId, long postId, long mediaId){
        GetApi<VideoPlayUrlResultModel> postApi = new GetApi<VideoPlayUrlResultModel>(new ItemJacksonParser<VideoPlayUrlResultModel>(
                        new VideoPlayUrlResultModel()));
        // The path carries every parameter, so the query string is empty.
        GetRequestParam param = new GetRequestParam() {
            @Override
            public String getQueryString() {
                return "";
            }
        };

        String url = "/media/video/play/" + postId + "/" + mediaId;

        postApi.setPath(url);
        // The cafe id travels in a header rather than in the path.
        postApi.setHeaderMap(addCafeIdHeader(cafeId));

        return postApi.execute(param);
    }
}

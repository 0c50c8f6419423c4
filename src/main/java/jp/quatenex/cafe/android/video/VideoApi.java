/*
 * Video lookups: create a play key, fetch a play URL, check readiness, read the last failure code,
 * and fetch a post's play URL.
 */
package jp.quatenex.cafe.android.video;

import jp.quatenex.cafe.android.api.model.post.VideoPlayUrlResultModel;

public interface VideoApi {

    public String getInKey(String vid);

    public String getPlayUrl(String vid, String inkey);

    public boolean isVideoEncoding(String vid, String inkey);

    public int getResponseCode();

    VideoPlayUrlResultModel getObsPlayUrl(long cafeId, long postId, long mediaId);
}

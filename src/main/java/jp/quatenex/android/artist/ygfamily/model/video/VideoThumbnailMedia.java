package jp.quatenex.android.artist.ygfamily.model.video;

import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;

/**
 * Running time is kept as preformatted text, so it cannot be summed or compared as a number.
 */
public class VideoThumbnailMedia extends ThumbnailMedia {
    /**
     * string 허밍버드의 DB에 등록된 동영상 정보를 러닝타임 정보 동영상 러닝타임 타입은 xx분 xx초
     * 형태로 보내줌.
     */
    private String runningTime;

    public String getRunningTime() {
        return runningTime;
    }

}

package jp.quatenex.android.artist.ygfamily.model.video;

import jp.quatenex.android.artist.ygfamily.model.Items;

/**
 * One video entry. Text, title and video stay null unless assigned, so check them before use.
 */
public class VideoItems extends Items {
    /**
     * string 동영상 각각의 상세 메시지 텍스트
     */
    private String text;

    /**
     * string 동영상 각각의 상세 타이틀
     */
    private String title;

    /**
     * object 허밍버드의 DB에 등록된 동영상 정보를 JSONObject 로 구성하여 보내줌.
     */
    private VideoThumbnailMedia video;

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public VideoThumbnailMedia getVideo() {
        return video;
    }

}

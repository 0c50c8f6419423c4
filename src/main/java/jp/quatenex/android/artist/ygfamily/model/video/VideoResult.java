/*
 * Result carrying the video entries, which getItems returns as List<VideoItems>.
 */
package jp.quatenex.android.artist.ygfamily.model.video;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.model.Result;

public class VideoResult extends Result {

    private List<VideoItems> items;

    @Override
    public List<VideoItems> getItems() {
        return items;
    }
}

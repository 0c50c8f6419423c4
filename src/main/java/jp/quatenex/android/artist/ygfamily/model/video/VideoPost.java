/*
 * Single post whose result is one VideoItems entry, returned by getResult with that narrower type.
 */
package jp.quatenex.android.artist.ygfamily.model.video;

import jp.quatenex.android.artist.ygfamily.model.Post;

public class VideoPost extends Post {
    private static final long serialVersionUID = -4196293188434132521L;

    private VideoItems result;

    @Override
    public VideoItems getResult() {
        return result;
    }

}

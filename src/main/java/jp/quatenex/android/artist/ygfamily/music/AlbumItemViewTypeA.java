/*
 * Frame view the album gallery creates for layout A; setItem takes a position and an album item
 * and leaves the view unchanged.
 */
package jp.quatenex.android.artist.ygfamily.music;

import android.content.Context;
import android.widget.FrameLayout;

import jp.quatenex.android.artist.ygfamily.model.music.MusicItems;

public class AlbumItemViewTypeA extends FrameLayout {

    public AlbumItemViewTypeA(Context context) {
        super(context);
    }

    void setItem(int position, MusicItems item) {
    }
}

/*
 * Frame view the album gallery creates for layout C; setItem takes a position and an album item
 * and leaves the view unchanged.
 */
package jp.quatenex.android.artist.ygfamily.music;

import android.content.Context;
import android.widget.FrameLayout;

import jp.quatenex.android.artist.ygfamily.model.music.MusicItems;

public class AlbumItemViewTypeC extends FrameLayout {
	public AlbumItemViewTypeC(Context context) {
		super(context);
	}

	public void setItem(int position, MusicItems item) {
	}
}

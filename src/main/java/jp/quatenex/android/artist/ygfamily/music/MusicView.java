/*
 * Shows one song in an EndBaseView. It copies the album's title, release value and cover thumbnail
 * URL onto the song object before passing the song to the base view, and createAdapter builds a
 * MusicAdapter over the base view's items.
 */
package jp.quatenex.android.artist.ygfamily.music;

import android.content.Context;
import android.util.AttributeSet;

import jp.quatenex.android.artist.ygfamily.common.base.EndBaseAdapter;
import jp.quatenex.android.artist.ygfamily.common.base.EndBaseView;
import jp.quatenex.android.artist.ygfamily.model.music.MusicItems;
import jp.quatenex.android.artist.ygfamily.model.music.MusicSongs;

public class MusicView extends EndBaseView {

    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(MusicItems musicItems, MusicSongs songItems) {
        // Writes onto the song object itself, so the album fields stay on it after this call.
        songItems.setAlbumTitle(musicItems.getTitle());
        songItems.setAlbumReleased(musicItems.getReleased());
        songItems.setAlbumImageUrl(musicItems.getCoverImage().getThumbnailProxyUrl());
        super.setItems(songItems);
    }

    @Override
    protected EndBaseAdapter createAdapter() {
        final MusicAdapter adapter = new MusicAdapter(getContext(), getItems(), this);
        return adapter;
    }

}

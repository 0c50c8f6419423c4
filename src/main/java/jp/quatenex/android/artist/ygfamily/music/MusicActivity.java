/*
 * Shows one song of one album: the album and song numbers arrive as 1-based intent extras, are
 * looked up in the MusicDataProvider container, and are handed to the MusicView in the
 * music_detail layout. onCreate sets the layout with a title bar, puts the music title image in
 * the center and hides the right button. Only after that does it run initialize, since the lookup
 * needs the view in place. getClazz names MusicPost as this screen's post class.
 */
package jp.quatenex.android.artist.ygfamily.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.comment.CommentInfoView;
import jp.quatenex.android.artist.ygfamily.common.base.EndBaseActivity;
import jp.quatenex.android.artist.ygfamily.dao.MusicDataProvider;
import jp.quatenex.android.artist.ygfamily.model.Items;
import jp.quatenex.android.artist.ygfamily.model.music.MusicItems;
import jp.quatenex.android.artist.ygfamily.model.music.MusicPost;
import jp.quatenex.android.artist.ygfamily.model.music.MusicPosts;
import jp.quatenex.android.artist.ygfamily.model.music.MusicSongs;
import jp.quatenex.android.artist.ygfamily.ui.widget.TitleBarLayout;

public class MusicActivity extends EndBaseActivity  {
    /**
     * Intent extra keys; both values are 1-based, and initialize reads them with a default of 0.
     */
    public static final String EXTRA_INT_ALBUM = "extra_album";
    public static final String EXTRA_INT_SONG = "extra_song";
	
	private MusicItems albumItem;

    private CommentInfoView commentInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentViewWithTitle(R.layout.music_detail);
        

        // Later passed to MusicView.setItems through a cast, so the musicview id has to refer to a
        // MusicView.
        view = (MusicView)findViewById(R.id.musicview);

        TitleBarLayout titlebar = getTitleBar();
		titlebar.getCenterImage().setBackgroundResource(R.drawable.title_music);

		titlebar.getRightButton().setVisibility(View.INVISIBLE);
		
        initialize();
    }

	private void initialize() {
		Intent intent = getIntent();
		
		// When a container exists, both extras must be 1 or more: the default 0 becomes index -1
		// and List.get throws. Example: album 2 and song 3 pick items index 1, then index 2 in
		// that album's songs.
		int album = intent.getIntExtra(EXTRA_INT_ALBUM, 0);
		int song = intent.getIntExtra(EXTRA_INT_SONG, 0);
		
        MusicDataProvider mdp = MusicDataProvider.getInstance(getApplicationContext());
        MusicPosts musicPosts = mdp.getContainer();
        
        // Without a loaded container, the view is given no album or song.
        if(null != musicPosts) {
        	albumItem = (MusicItems)musicPosts.getResult().getItems().get((album-1));
        	items  = (Items)albumItem.getSongs().get((song-1));
        	

        	((jp.quatenex.android.artist.ygfamily.music.MusicView)view).setItems(albumItem, (MusicSongs)items);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Item id 1 is consumed here; every other id goes to the base activity.
        switch (item.getItemId())
        {
            case 1:
                return true;
            default:
                return super.onMenuItemClick(item);
        }

    }

    @Override
    protected Class getClazz() { return MusicPost.class; }

}

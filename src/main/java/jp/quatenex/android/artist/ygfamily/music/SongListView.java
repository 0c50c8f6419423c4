/*
 * A single-choice list of the songs in one album, kept in step with the shared MusicPlayer.
 * setItems loads an album's songs from MusicDataProvider into the inner adapter and plays a
 * drop-in animation. setCheckedMusic records the current album and song and checks its row when
 * that album is listed. Taps select songs in the player, and UiManager select, next and previous
 * messages move the check and scroll to it. Album and song numbers are 1-based, while list
 * positions start at 0.
 */
package jp.quatenex.android.artist.ygfamily.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import jp.quatenex.android.artist.ygfamily.common.UiManager;
import jp.quatenex.android.artist.ygfamily.dao.MusicDataProvider;
import jp.quatenex.android.artist.ygfamily.model.music.MusicItems;
import jp.quatenex.android.artist.ygfamily.model.music.MusicPosts;
import jp.quatenex.android.artist.ygfamily.model.music.MusicSongs;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;

public class SongListView extends ListView implements AdapterView.OnItemClickListener, UiManager.OnUiHandlerListener {

	private final SongAdapter adapter = new SongAdapter();
	
	/**
	 * All start at -1, meaning nothing listed or checked yet. The checked pair is kept so getView
	 * can re-check the row when its album is listed again.
	 */
	private int currentListedAlbum = -1;
	private int checkedAlbum = -1;
	private int checkedSong = -1;
	
	/**
	 * Header rows before the first song. It stays 0 in this class, and every position-to-song
	 * conversion subtracts it.
	 */
	private int needHeader = 0;
	
	public SongListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	public SongListView(Context context) {
		this(context, null);
	}

	public SongListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean performItemClick(View view, int position, long id) {
		return super.performItemClick(view, position, id);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Each row fades in over 50 ms while sliding down from one of its own heights above over 100
	 * ms. The 0.5 delay starts each row half the set's duration after the previous one.
	 */
	void firstAnimation() {
		final AnimationSet animationSet = new AnimationSet(true);
		final Animation animAlpha = new AlphaAnimation(0.0f, 1.0f);
		animAlpha.setDuration(50);
		animationSet.addAnimation(animAlpha);

		final Animation animSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		animSlide.setDuration(100);
		animationSet.addAnimation(animSlide);

		final LayoutAnimationController controller = new LayoutAnimationController(animationSet, 0.5f);
		setLayoutAnimation(controller);
	}
	
	private void initialize() {
		UiManager.getInstance().registerOnMessageListener(this);
		
		firstAnimation();
		setAdapter(adapter);
		setItemsCanFocus(false);
		setChoiceMode(CHOICE_MODE_SINGLE);
		setOnItemClickListener(this);
		
		UiManager.getInstance().registerOnMessageListener(this);
	}
	
	public void initSelect() {
		final int album = MusicPlayer.getInstance(getContext().getApplicationContext()).getCurAlbum();
		setItems(album, true);
		
		final int song = MusicPlayer.getInstance(getContext().getApplicationContext()).getCurSong();
		
		setCheckedMusic(album, song);
	}
	
	public boolean isEmpty() {
		return (adapter == null || adapter.getCount() <= 0);
	}
	
	/**
	 * Reloads the listed album without the scroll and animation that setItems adds;
	 * currentListedAlbum must be a valid 1-based album.
	 */
	public void notifyChanged() {
		if (null != adapter) {
			final MusicDataProvider provider = MusicDataProvider.getInstance(getContext().getApplicationContext());
			if (false == provider.isEmptyData()) {
				final MusicPosts container = provider.getContainer();
				if (null != container) {
					final MusicItems albumData = container.getResult().getItems().get(currentListedAlbum-1);
					adapter.setItems(albumData);
				}
			}
		}
	}
	
	public void callOnResume() {
		
	}
	
	public void callOnPause() {
		
	}
	
	public void callOnDestroy() {
		UiManager.getInstance().unregisterOnMessageListener(this);
	}
	
	/**
	 * The same album is not reloaded unless forceSet is true. currentListedAlbum is updated even
	 * when the provider has no data.
	 */
	public void setItems(int album, boolean forceSet) {
		if (currentListedAlbum != album || true == forceSet) {
			currentListedAlbum = album;
			
			final MusicDataProvider provider = MusicDataProvider.getInstance(getContext().getApplicationContext());
			if (false == provider.isEmptyData()) {
				final MusicPosts container = provider.getContainer();
				if (null != container) {
					final MusicItems albumData = container.getResult().getItems().get(album-1);
					adapter.setItems(albumData);
					setSelectionAfterHeaderView();
					startLayoutAnimation();
				}
			}
		}
	}
	
	/**
	 * Unchecks the previously recorded row, then records the new pair. The row is checked only if
	 * its album is listed, e.g. song 4 checks position 3.
	 */
	public void setCheckedMusic(int album, int song) {
		setItemChecked(checkedSong-1 - needHeader, false);
		checkedAlbum = album;
		checkedSong = song;

		if (currentListedAlbum == album) {
			setItemChecked(song-1, true);
		}
	}

	private class SongAdapter extends BaseAdapter {
		
		private MusicItems itemAlbum;

		void setItems(MusicItems itemAlbum) {
			this.itemAlbum = itemAlbum;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return (itemAlbum == null) ? 0 : itemAlbum.getSongs().size();
		}

		@Override
		public Object getItem(int position) {
			return (itemAlbum == null) ? null : itemAlbum.getSongs().get(position - needHeader);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Song numbers are position + 1. The checked look comes from the stored album and song,
		 * not from the list's own checked state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null) {
				view = new SongItemView(getContext());
			}
			
			final int curSong = position + 1;
			// Adding needHeader cancels getItem's subtraction, so a row position maps straight to
			// the song index.
			final MusicSongs item = (MusicSongs)getItem(position + needHeader);
			final SongItemView itemView = (SongItemView)view;
			itemView.setItem(position, item);	
			itemView.setInfo(currentListedAlbum, curSong);
			if(checkedAlbum == currentListedAlbum && checkedSong == curSong){
				itemView.setCheck(true);
			}else{
				itemView.setCheck(false);
			}
			
			return view;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no headers, position 2 gives song 3.
		final int song = position + 1 - needHeader;
		if (song >= 1) {// skip header rows
			final MusicPlayer player = MusicPlayer.getInstance(getContext().getApplicationContext());
			player.enableDefaultListPlay(false);
			final boolean playing = player.selectSong(currentListedAlbum, song, true);
			
			// When selectSong returns false, the check follows the player's own current album and
			// song instead.
			if (true == playing) {
				setCheckedMusic(currentListedAlbum, song);
			}
			else {
				setCheckedMusic(player.getCurAlbum(), player.getCurSong());
			}
			
			EventCollector.click(ArtistSession.getInstance(getContext()), new ArtistEvent("mli", "song")); // Music list artist album song click.
		}
	}
	
	@Override
	public void onUiHandler(UiManager.Type message, int wparam, Object lparam) {
		// Only select, previous and next messages are handled, and they are expected to carry a
		// MusicParam.
		UiManager.MusicParam param = (UiManager.MusicParam)lparam;
		
		switch (message) {
		case MUSIC_SELECT:
		case MUSIC_PREV:
		case MUSIC_NEXT:
			final int position = param.song - 1;
			setCheckedMusic(param.album, param.song);
			if (currentListedAlbum == param.album) {
				// Places the row one third of the list's height from the top, only when its album
				// is the one listed.
				setSelectionFromTop(position, getHeight()/3);
			}
			
			break;
		}
	}
}

/*
 * Album browsing screen with an album gallery, a song list for the selected album, a player view
 * and left/right album buttons. Data comes from the MusicDataProvider singleton. onCreate
 * registers this screen as its listener, requests an update and shows progress. onUpdateCompleted
 * refreshes both views and hides progress, and onDestroy unregisters. A gallery selection updates
 * the buttons, logs the direction and posts a delayed runnable that loads the songs of the
 * selected album. Lifecycle calls are forwarded to the child views.
 */
package jp.quatenex.android.artist.ygfamily.music;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.dao.MusicDataProvider;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;

/** 
 * 「Music」タイプBメイン画面
 * 
 */
public class MusicListActivityTypeB extends ArtistBaseActivity 
		implements View.OnClickListener, AdapterView.OnItemSelectedListener, MusicDataProvider.OnUpdateCompletedListener {
	/** Runnableの隙間を作る為のディレイ時間 */
	private static final int MSTIME_DELAY_SET_SONG_ITEMS	= 100;		// 楽曲リスト更新時

	private ImageView moveLeftAlbum;		// 前のアルバムへ移動ボタン
	private ImageView moveRightAlbum;		// 次のアルバムへ移動ボタン
	private AlbumGallery albumGallery;		// アルバム（ギャラリービュー）
	private SongListView songListView;		// 楽曲リスト
	private PlayerView playerView;			// プレイヤービュー
	
	/**
	 * A single instance is kept so removeCallbacks can cancel one that is still pending before a
	 * new one is posted.
	 */
	private final SongListRunnable songListRunnable = new SongListRunnable();	// 楽曲リスト更新時ランナブル
	/**
	 * Holds the last selected gallery index so the next selection can be logged as forward or
	 * backward.
	 */
	private int curPosition = 0;
	
	/**
	 * このActivityが作成された時に呼ばれます.
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithTitle(R.layout.music_main_type_b);
		initTitleBar(R.drawable.title_music, R.drawable.title_button_selector);
		
		moveLeftAlbum = (ImageView) findViewById(R.id.move_left_album);
		moveRightAlbum = (ImageView) findViewById(R.id.move_right_album);
		albumGallery = (AlbumGallery)findViewById(R.id.gallery_album);
		songListView = (SongListView)findViewById(R.id.listview_song);
		playerView = (PlayerView)findViewById(R.id.view_player);
		
		moveLeftAlbum.setOnClickListener(this);
		moveRightAlbum.setOnClickListener(this);
		// Both buttons stay disabled until onItemSelected sets them from the album count.
		moveLeftAlbum.setEnabled(false);
		moveRightAlbum.setEnabled(false);
		
		albumGallery.setItemLayoutId(R.layout.music_item_album_b);
		albumGallery.setOnItemSelectedListener(this);
		albumGallery.setAlbumItems();
		songListView.initSelect();
		
		//データプロバイダ：ミュージック新規取得
		MusicDataProvider mdp = MusicDataProvider.getInstance(this.getApplicationContext());
		// Registering before requesting the update means a completion reported during
		// updateMusicData still reaches this screen.
		mdp.registerUpdateCompletedListener(this);
		mdp.updateMusicData();
		
		//プログレス表示
		this.showProgressState(null);
	}
	/**
	 * このActivityが再開された時に呼ばれます.
	 */
	@Override
	protected void onResume() {
		albumGallery.callOnResume();
		songListView.callOnResume();
		albumGallery.fixedLayout(true);
		playerView.callOnResume();
		super.onResume();
	}

	/**
	 * このActivityが一時停止された時に呼ばれます.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		albumGallery.callOnPause();
		songListView.callOnPause();
		albumGallery.fixedLayout(false);
		playerView.callOnPause();
	}
	/**
	 * このActivityが破棄された時に呼ばれます.
	 */
	@Override
	protected void onDestroy() {
		songListView.callOnDestroy();
		//データプロバイダ：ミュージックの新規取得を解除
		MusicDataProvider mdp = MusicDataProvider.getInstance(this.getApplicationContext());
		// Unregistering stops later provider completions from calling into this destroyed screen.
		mdp.unregisterUpdateCompletedListener(this);
		
		super.onDestroy();
	}

	/**
	 * アルバムが選択された時に呼ばれます.
	 * @param parent 親
	 * @param view アイテムのView
	 * @param position 選択位置
	 * @param id アイテムID
	 */
	@Override
	public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
		//アルバム選択ボタン制御
		//アルバム数が1つだけの場合、左右ボタンを無効とする
		if( albumGallery.getCount() < 2){
			// For example, with 3 albums: position 0 enables only right, position 2 only left, and
			// position 1 both. With 1 album both stay disabled.
			moveLeftAlbum.setEnabled(false);
			moveRightAlbum.setEnabled(false);
		}
		//左端のアルバムが選択された場合、左ボタンを無効
		else if( position == 0){
			moveLeftAlbum.setEnabled(false);
			moveRightAlbum.setEnabled(true);
		}
		//右端のアルバムが選択された場合、右ボタンを無効
		else if( albumGallery.getCount()-1 == position ){
			moveLeftAlbum.setEnabled(true);
			moveRightAlbum.setEnabled(false);
		}
		else{
			moveLeftAlbum.setEnabled(true);
			moveRightAlbum.setEnabled(true);
		}

		albumGallery.setSelected(true);
		// Rapid selections, such as during a fling, each cancel the pending update. The song list
		// loads once, 100 ms after the last selection.
		songListView.removeCallbacks(songListRunnable);
		songListView.postDelayed(songListRunnable, MSTIME_DELAY_SET_SONG_ITEMS);

		// For example, moving from index 2 to 3 logs "nextalb", and 3 to 2 logs "prevalb".
		// Reselecting the same index logs nothing.
		int oldPositon = curPosition;
		curPosition = position;
		if(oldPositon < curPosition) {
			EventCollector.click(ArtistSession.getInstance(this),
					new ArtistEvent("mli", "nextalb"));
		} else if(oldPositon > curPosition) {
			EventCollector.click(ArtistSession.getInstance(this),
					new ArtistEvent("mli", "prevalb"));
		}
		
	}
	/**
	 * アルバムが選択されなかった時に呼ばれます.
	 * @param parent 親
	 */
	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}
	
	/**
	 * クリックイベント
	 * @param v クリックされたビュー
	 */
	@Override
	public void onClick(final View v) {
		switch(v.getId()) {
		case R.id.move_left_album:
			//左隣のアルバムへ移動
			final int left = albumGallery.getSelectedItemPosition() - 1;
			// From the first album, left is -1 and is ignored.
			if( 0 <= left ){
				albumGallery.flingSelection( left );
			}
			break;
		case R.id.move_right_album:
			//右隣のアルバムへ移動
			final int right = albumGallery.getSelectedItemPosition() + 1;
			// For example, with 4 albums at index 3, right is 4, which is not below the count, so
			// nothing moves.
			if( albumGallery.getAdapter().getCount() > right){
				albumGallery.flingSelection( right );
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * リスト更新実行.
	 */
	private class SongListRunnable implements Runnable {
		@Override
		public void run() {
	    	// Converts the 0-based gallery position into the 1-based album number passed to the
	    	// list; the third album, at position 2, loads album 3.
	    	final int album = albumGallery.getSelectedItemPosition()+1;
	    	songListView.setItems(album, false);
		}
	}

	/**
	 * ミュージック新規データ取得完了時
	 */
	@Override
	public void onUpdateCompleted() {
		// If either view has no items yet, both get their first selection. Otherwise they are only
		// notified, so they redraw with the new data.
		if (albumGallery.isEmpty() || songListView.isEmpty()) {
			albumGallery.initSelect();
			songListView.initSelect();
		} else {
			albumGallery.notifyChanged();
			songListView.notifyChanged();
		}

		hideProgressState();
		// Re-enables the fixed layout that the refresh menu action turned off before reloading.
		albumGallery.fixedLayout(true);
	}

	/**
	 * MENUアイテムリスナ
	 */
	@Override
	public boolean onMenuItemClick(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Refresh turns off the fixed gallery layout, reloads the data and shows progress;
		// onUpdateCompleted later hides progress and restores the layout. Other item ids go to the
		// base class.
		case 1:	// Refreshボタン
			albumGallery.fixedLayout(false);
			MusicDataProvider mdp = MusicDataProvider.getInstance(MusicListActivityTypeB.this.getApplicationContext());
			mdp.refreshMusicData();
			showProgressState(null);
			break;
		default:
			result = super.onMenuItemClick(item);			
			break;
		}
		return result;
	}
}

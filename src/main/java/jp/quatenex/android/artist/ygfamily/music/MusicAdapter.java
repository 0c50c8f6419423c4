/*
 * Builds one song-detail header row from a MusicSongs item and binds it to its layout. createData
 * copies the song fields into a string-keyed map inside a single row model of type 15. createView
 * inflates the header layout for that type and stores a holder of its child views as the view's
 * tag. setData reads the map back by the same keys, fills the views, wires the buy button and
 * starts the album image load. The image listener finds the holder again through the image view's
 * tag. Every other row type is passed to the base adapter.
 */
package jp.quatenex.android.artist.ygfamily.music;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.common.base.EndBaseAdapter;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.Items;
import jp.quatenex.android.artist.ygfamily.model.end.EndDataModel;
import jp.quatenex.android.artist.ygfamily.model.end.EndListModel;
import jp.quatenex.android.artist.ygfamily.model.music.MusicSongs;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;

public class MusicAdapter extends EndBaseAdapter {
	
	public MusicAdapter(Context context, Items items, MusicView view) {
		super(context, items, view);
	}

	/**
	  * データ作成
	  */
	@Override
	protected void createData(){
		// These keys must match the ones setData reads; a mismatched key yields null and an empty
		// or hidden view.
		Map<String, Object> param = new HashMap<String, Object>();
		
		// The cast requires the adapter's items to be a MusicSongs; any other Items type throws
		// ClassCastException here.
		MusicSongs songItem = (MusicSongs)getItems();
		param.put("SONG_TITLE", songItem.getTitle());
		param.put("ALBUM_TITLE", songItem.getAlbumTitle());
		param.put("ALBUM_DATE", songItem.getAlbumReleased());
		param.put("SONG_DESCRIPTION", songItem.getDescription());
		param.put("SONG_URL", songItem.getUrl());
		
		// The proxy suffix depends on the ALBUM_IMAGE_TYPE_B size type and on whether the song is
		// flagged as obs media.
		String albumImageUrl = songItem.getAlbumImageUrl() + ImageProxyUtil.getProxySuffix(ImageProxyUtil.TYPE.ALBUM_IMAGE_TYPE_B, songItem.isObsMedia());
		param.put("ALBUM_IMAGE_URL", albumImageUrl);
		
		// 15: 楽曲詳細ヘッダ
		EndDataModel musicHeader = new EndDataModel(15);
		musicHeader.setData(param);
		// Each call appends exactly one row to the adapter's list.
		EndListModel<EndDataModel> data = getData();
		data.add(musicHeader);
	}


	/**
	 * デフォルトViewを作成.
	 * @param parent 親
	 * @param data モデル
	 * @return View
	 */
	@Override
	protected View createView(View parent, EndDataModel data){
		View view = null;
		switch (data.getType()) {
		case 15:
			LayoutInflater factory=LayoutInflater.from(getContext());
			// With a null root, the layout_* attributes on the XML root element are not applied
			// against any parent.
			view = factory.inflate(R.layout.music_detail_header, null);
			MusicHeaderHolder holder = new MusicHeaderHolder();
			holder.imageAlbum = (ImageView) view.findViewById(R.id.image_album);
			holder.viewProgress = view.findViewById(R.id.view_overlap_progress);
			holder.nameSong = (TextView) view.findViewById(R.id.name_song);
			holder.nameAlbum = (TextView) view.findViewById(R.id.name_album);
			holder.dateAlbum = (TextView) view.findViewById(R.id.date_album);
			holder.buySong = (ImageView) view.findViewById(R.id.buy_song);
			holder.detailSong = (TextView) view.findViewById(R.id.detail_song);

			// setData and the image listener both cast getTag() to MusicHeaderHolder, so a type-15
			// view must be created through this branch.
			view.setTag(holder);
			break;
			
		default:
			view = super.createView(parent, data);
			break;
		}
		return view;
	}

	/**
	 * データをViewに反映.
	 * @param view View
	 * @param parent 親
	 * @param data モデル
	 */
	@Override
	public void setData(View view, View parent, final EndDataModel data){
		switch (data.getType()) {
		case 15:
				MusicHeaderHolder holder = (MusicHeaderHolder) view.getTag();
				holder.nameSong.setText((String) data.getData().get("SONG_TITLE"));
				holder.nameAlbum.setText((String) data.getData().get("ALBUM_TITLE"));
				holder.dateAlbum.setText((String) data.getData().get("ALBUM_DATE"));

				String songDescription = (String) data.getData().get("SONG_DESCRIPTION");
				// compareTo("") is non-zero only for a non-empty string, so a null or empty
				// description hides the view; GONE also removes the space it takes.
				if (songDescription != null && songDescription.compareTo("") != 0) {
					holder.detailSong.setText(songDescription);
					holder.detailSong.setVisibility(View.VISIBLE);
				} else {
					holder.detailSong.setVisibility(View.GONE);
				}
				
				// 購入先URLがない場合は非表示
				if (holder.buySong != null) {
					// The button is hidden unless the row has a non-empty URL, so the click path
					// below always has one.
					String songUrl = (String) data.getData().get("SONG_URL");
					if (songUrl == null || songUrl.length() == 0) {
						holder.buySong.setVisibility(View.GONE);
					} else {
						holder.buySong.setVisibility(View.VISIBLE);
						// The listener is replaced on every bind and captures this row's model, so
						// a reused view opens the URL of the row it currently shows. The dialog
						// returns at once, so "buybtn" is logged before the user answers.
						holder.buySong.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								goToBuy(((String) data.getData().get("SONG_TITLE")) , ((String) data.getData().get("SONG_URL")));
								EventCollector.click(ArtistSession.getInstance(getContext()),
										new ArtistEvent("mus", "buybtn"));
							}
						});
					}
				}
				
				String imageUrl = (String) data.getData().get("ALBUM_IMAGE_URL");
				// The holder goes on the image view's tag because the load listener receives only
				// the ImageView. With an empty URL nothing is loaded and the progress overlay
				// keeps its layout default.
				if(imageUrl != null && imageUrl.length() != 0){
					holder.viewProgress.setVisibility(View.VISIBLE);
					holder.imageAlbum.setTag(holder);
					ImageProviderEx.getInstance().getImage(imageUrl, holder.imageAlbum, mThumbnailImageLoadListener);
				}
			break;
			
		default:
			super.setData(view, parent, data);
			break;
		}
	}
	
	/** タッチイベント */
	private final View.OnTouchListener mImageThumbnailTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Dims the view to half alpha while pressed and restores it on release or cancel.
			// Returning false lets the touch still reach click handling.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ImageView down = (ImageView)v;
				down.setAlpha(127);
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				ImageView up = (ImageView)v;
				up.setAlpha(255);
				break;
			}
			return false;
		}
	};
	
	/**
	 * onImageLoaded relies on the holder that setData put in the image view's tag. INVISIBLE hides
	 * the progress overlay but keeps its space. A failed load shows the empty-album drawable.
	 */
	private final ImageProviderEx.OnImageLoadListener mThumbnailImageLoadListener = new ImageProviderEx.OnImageLoadListener() {
		@Override
		public boolean onPreImageLoad(final String url, final ImageView targetView, final String tagetTag) {
			return true;
		}
		
		@Override
		public void onPostImageLoad(final String url, final ImageView targetView, final String tagetTag) {
		}
		
		@Override
		public void onImageLoaded(final boolean success, final String url, final ImageView targetView, final String tagetTag) {
			if (targetView != null) {
				MusicHeaderHolder holder = (MusicHeaderHolder) targetView.getTag();
				holder.viewProgress.setVisibility(View.INVISIBLE);
				if(true != success) {
					targetView.setImageResource(R.drawable.music_album_none);
				}
			}
		}
	};

	private static class MusicHeaderHolder {
		private ImageView imageAlbum;	// アルバムイメージ
		private View  viewProgress;		// イメージロード中
		private TextView nameSong;		// 曲名
		private TextView nameAlbum;		// アルバム名
		private TextView dateAlbum;		// 発売日
		private ImageView buySong;		// Buyボタン
		private TextView detailSong;	// 説明文
	}
	
	/**
	 * Shows a yes/no dialog whose message puts the song title into a format string, using the
	 * English locale. Yes opens the URL in a viewer activity and logs "buyok". No logs
	 * "buycancel".
	 */
	private void goToBuy(final String titleString, final String urlString) {
		final Context context = getContext();
		new AlertDialog.Builder(context).setMessage(String.format(Locale.ENGLISH, context.getResources().getString(R.string.format_alert2), titleString)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// スキームがなければhttpを補う
				String url;
				if (true == URLUtil.isNetworkUrl(urlString)) {
					url = urlString;
				} else {
					url = "http://" + urlString;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);
				EventCollector.click(ArtistSession.getInstance(context),
						new ArtistEvent("mus", "buyok"));
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				EventCollector.click(ArtistSession.getInstance(context),
						new ArtistEvent("mus", "buycancel"));
			}
			
		}).show();
	}

}

/*
 * One row of the song list, showing the song's number or a selected marker, its title, an info
 * button and a buy button when the song has a URL. The adapter binds it with setItem, setInfo and
 * setCheck and reuses it for other songs. Tapping buy asks for confirmation, then sends an
 * ACTION_VIEW intent for the URL. Tapping info opens MusicActivity with the album and song given
 * to setInfo.
 */
package jp.quatenex.android.artist.ygfamily.music;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.model.music.MusicSongs;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.ui.widget.SelectorLayout;
import jp.quatenex.android.commons.nstat.EventCollector;

public class SongItemView extends FrameLayout implements View.OnClickListener {
	private MusicSongs item;
	/**
	 * Album and song stay -1 until setInfo runs, and the info button sends whatever is stored
	 * here.
	 */
	private int position = -1;
	private int album = -1;
	private int song = -1;
	
	private final SelectorLayout itemSelector;
	private final TextView songNumber;
	private final ImageView songSelect;
	private final TextView songTitle;
	private final ImageView songBuy;
	private final ImageView songInfo;
	
	public SongItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		final View view = LayoutInflater.from(context).inflate(R.layout.music_item_song, null);
		
		itemSelector = (SelectorLayout)view.findViewById(R.id.item_selector);
		songNumber = (TextView)view.findViewById(R.id.song_number);
		songSelect = (ImageView)view.findViewById(R.id.song_select);
		songTitle = (TextView)view.findViewById(R.id.song_title);
		songBuy = (ImageView)view.findViewById(R.id.song_buy);
		songInfo = (ImageView)view.findViewById(R.id.song_info);
		
		songInfo.setOnClickListener(this);
		
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	public SongItemView(Context context) {
		this(context, null);
	}

	public SongItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Only stores the numbers; nothing is redrawn.
	 */
	public void setInfo(int album, int song) {
		this.album = album;
		this.song = song;
	}
	
	public void setItem(int position, MusicSongs item) {
		this.position = position;
		this.item = item;	
		
		if(item != null){
			
			// The displayed number is 1-based: position 0 shows "1".
			songNumber.setText(String.valueOf(position + 1));
			songTitle.setText(item.getTitle());
			if(null != songBuy){
				// A null or empty URL counts as no link and hides the button. Otherwise a tap goes
				// through goToBuy's confirmation dialog.
				if(this.item.getUrl() != null && this.item.getUrl().compareTo("") != 0){
					songBuy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goToBuy();
							EventCollector.click(ArtistSession.getInstance(getContext()), new ArtistEvent("mli", "buybtn")); // Music list buy button click.
						}
					});
				}else{
					songBuy.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Reads the URL from item, so setItem must already have been given a non-null song.
	 */
	public void setCheck(boolean isChecked) {
		if (true == isChecked) {
			songNumber.setVisibility(View.GONE);
			songSelect.setVisibility(View.VISIBLE);
			// Checked rows get a fixed height of 42 scaled by the app's density factor, e.g. 63 px
			// at density 1.5.
			final int songItemLayoutHeight = (int) (42 * ArtistApplication.getInstance().getDensity());
			itemSelector.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, songItemLayoutHeight));
			itemSelector.setBackgroundResource(R.drawable.music_song_row_background_checked_selector);
		}
		else {
			songNumber.setVisibility(View.VISIBLE);
			songSelect.setVisibility(View.GONE);
			itemSelector.setBackgroundResource(R.drawable.music_song_row_background_selector);
		}
		
		// Buy visibility is set on each call, which makes the button visible again on a reused row
		// that an earlier song had hidden.
		if (this.item.getUrl() != null && this.item.getUrl().compareTo("") != 0) {
			songBuy.setVisibility(View.VISIBLE);
		}
		else {
			songBuy.setVisibility(View.GONE);
		}
		
		songTitle.setSelected(isChecked);
	}
	
	/**
	 * The song title is inserted into format_alert2 with an English locale. Only the positive
	 * button opens the link.
	 */
	private void goToBuy() {
		final Context context = getContext();
		
		new AlertDialog.Builder(context)
		.setMessage(String.format(Locale.ENGLISH, context.getString(R.string.format_alert2), item.getTitle()))
		.setPositiveButton(R.string.yes, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String url;
						// A URL without an http or https scheme gets an http prefix before it is
						// parsed.
						if (true == URLUtil.isNetworkUrl(item.getUrl()))
							url = item.getUrl();
						else
							url = "http://" + item.getUrl();
						
						final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						context.startActivity(intent);
						EventCollector.click(ArtistSession.getInstance(context), new ArtistEvent("mus", "buyok")); // Music buy alert dialog buy button click.
					}
				})
		.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EventCollector.click(ArtistSession.getInstance(context), new ArtistEvent("mus", "buycancel")); // Music buy alert dialog cancel button click.
					}
				})
		.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.song_info:
			// Album and song come from setInfo, so both are -1 if it was never called.
			final Intent intent = new Intent(getContext(), MusicActivity.class);
			intent.putExtra("extra_album", album);
			intent.putExtra("extra_song", song);
			getContext().startActivity(intent);
			EventCollector.click(ArtistSession.getInstance(getContext()), new ArtistEvent("mli", "cmnt")); // Music list comment button click.
			break;
		}
	}
}

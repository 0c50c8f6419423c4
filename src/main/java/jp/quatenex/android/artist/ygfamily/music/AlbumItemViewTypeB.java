/*
 * Album card used by AlbumGallery for layout B: it inflates music_item_album_b and shows an
 * album's title, release date and cover, plus a buy button. setItem fills the fields and starts an
 * asynchronous cover load through ImageProviderEx with this view as listener; onImageLoaded then
 * hides the progress overlay and puts a fallback picture in place on failure. Tapping buy asks for
 * confirmation in a dialog and opens the album URL in a browser on yes, and each step is logged
 * through EventCollector.
 */
package jp.quatenex.android.artist.ygfamily.music;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.music.MusicItems;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;

public class AlbumItemViewTypeB extends FrameLayout implements ImageProviderEx.OnImageLoadListener {
	private ImageView imageAlbum;
	private TextView nameAlbum;
	private TextView dateAlbum;
	private ImageView buySong;
	private View viewProgress;

	private MusicItems item;
	private int position = -1;

	public AlbumItemViewTypeB(Context context, int width) {
		super(context, null, 0);

		View view = LayoutInflater.from(getContext()).inflate(R.layout.music_item_album_b, null);

		imageAlbum = (ImageView) view.findViewById(R.id.image_album);
		viewProgress = view.findViewById(R.id.view_overlap_progress);
		nameAlbum = (TextView) view.findViewById(R.id.name_album);
		dateAlbum = (TextView) view.findViewById(R.id.date_album);
		buySong = (ImageView)view.findViewById(R.id.buy_song);

		// Width 0, as passed before the gallery is measured, becomes FILL_PARENT; the height
		// always fills the parent.
		width = 0==width?LayoutParams.FILL_PARENT:width;

		addView(view, new FrameLayout.LayoutParams(width, LayoutParams.FILL_PARENT));
	}

	/**
	 * Leaves the pressed state untouched, so the card does not switch to a pressed look when
	 * tapped.
	 */
	@Override
	public void setPressed(boolean pressed) {
	}

	@Override
	public boolean onPreImageLoad(String url, ImageView imageView, String bigUrl) {
		return true;
	}

	@Override
	public void onImageLoaded(boolean loadSuccess, String url, ImageView imageView, String bigUrl) {
		// The overlay is hidden on both outcomes; a failed load shows music_album_none in place of
		// the cover.
		viewProgress.setVisibility(INVISIBLE);
		if (true != loadSuccess) {
			imageView.setImageResource(R.drawable.music_album_none);
		}
	}

	@Override
	public void onPostImageLoad(String url, ImageView imageView, String bigUrl) {
	}

	public void setItem(int position, MusicItems item) {
		this.position = position;
		this.item = item;

		if (null != item) {

			// Closed albums get the closed_title string in front, joined by one space through the
			// "%1$s %2$s" format.
			if (true == item.isOpenable()) {
				nameAlbum.setText(item.getTitle());
			} else {
				nameAlbum.setText(String.format(Locale.ENGLISH, "%1$s %2$s", getContext().getString(R.string.closed_title), item.getTitle()));
			}

			// Cleared first because the gallery reuses views, so an album without a release date
			// does not keep the previous one; dashes become dots, so YYYY-MM-DD shows as
			// YYYY.MM.DD.
			dateAlbum.setText("");
			String released = item.getReleased();
			if (null != released) {
				dateAlbum.setText(released.replace('-', '.'));
			}

			if (null != buySong) {
				// A null or empty URL hides the buy button; otherwise a tap opens the confirmation
				// dialog and logs a buybtn click.
				if(this.item.getUrl() == null || this.item.getUrl().length() == 0) {
					buySong.setVisibility(View.GONE);
				} else {
					buySong.setOnClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View v) {
							goToBuy();
							EventCollector.click(ArtistSession.getInstance(getContext()), new ArtistEvent("mli", "buybtn"));
						}
					});
				}
			}

			// The proxy suffix depends on the type-B album image and the cover's isObsMedia flag;
			// the progress overlay is shown only when the resulting URL is non-empty.
			String url = item.getCoverImage().getThumbnailProxyUrl() + ImageProxyUtil.getProxySuffix(ImageProxyUtil.TYPE.ALBUM_IMAGE_TYPE_B, item.getCoverImage().isObsMedia());
			if (0 != url.length()) {
				viewProgress.setVisibility(VISIBLE);

				ImageProviderEx.getInstance().getImage(url, imageAlbum, this);
			}
		}
	}

	/**
	 * The dialog message puts the album title into format_alert2; yes opens the album URL and logs
	 * buyok, no only logs buycancel.
	 */
	private void goToBuy() {
		new AlertDialog.Builder(getContext())
				.setMessage(String.format(Locale.ENGLISH, getContext().getString(R.string.format_alert2), item.getTitle()))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String url;
						if(true == URLUtil.isNetworkUrl(item.getUrl())) {
							url = item.getUrl();
						} else {
							url = "http://" + item.getUrl();
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						getContext().startActivity(intent);
						EventCollector.click(ArtistSession.getInstance(getContext()), new ArtistEvent("mli", "buyok"));
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EventCollector.click(ArtistSession.getInstance(getContext()), new ArtistEvent("mli", "buycancel"));
					}
				}).show();
	}
}

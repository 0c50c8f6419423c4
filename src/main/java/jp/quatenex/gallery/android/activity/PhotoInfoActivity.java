/*
 * Shows the details of one media item: the uri is looked up in the MediaStore through ImageFacade,
 * then name, byte size, resolution or play time, EXIF taken date, added date and parent folder
 * name are filled in. An optional locale extra is applied to the resources and DateUtils before
 * the layout is inflated.
 */
package jp.quatenex.gallery.android.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.gallery.R;
import jp.quatenex.gallery.android.GalleryApplication;
import jp.quatenex.gallery.android.media.ImageFacade;
import jp.quatenex.gallery.android.media.MediaItem;
import jp.quatenex.gallery.android.util.DateUtils;

/**
 * Info screen without a map, used when PhotoInfoMapActivity cannot create its map. Extras: uri (a
 * MediaStore content uri) and displayLanguage (a Locale).
 */
public class PhotoInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before populateItemFromCursor, which returns null without the application
		// context and so closes the screen.
		GalleryApplication.init(this);
		final Serializable language = getIntent().getSerializableExtra("displayLanguage");
		// A missing extra or one of another type leaves the device locale in place.
		if (language instanceof Locale) {
			final Configuration config = new Configuration();
			config.locale = (Locale) language;
			// Updated before setContentView so the inflated layout's strings use the chosen
			// language.
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
			DateUtils.initLocale((Locale) language);
		}
		setContentView(R.layout.gallery_screen_photo_info);
		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		final MediaItem item = ImageFacade.populateItemFromCursor(getIntent().getStringExtra("uri"));
		// A uri with no matching row closes the screen instead of showing empty fields.
		if (item == null) {
			finish();
			return;
		}
		final File file = new File(item.mFilePath);
		setText(R.id.image_name, item.mCaption);
		// Grouped with commas, e.g. 1234567 becomes "1,234,567 Bytes"; a missing file reports 0.
		setText(R.id.image_size, new DecimalFormat("#,##0").format(file.length()) + " Bytes");
		if (item.getMediaType() == MediaType.IMAGE) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the bounds are read, so no bitmap memory is allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(item.mFilePath, options);
			// The bounds are negative when decoding fails; Math.max shows that as "0*0".
			setText(R.id.image_resolution, Math.max(options.outWidth, 0) + "*" + Math.max(options.outHeight, 0));
		} else {
			((TextView) findViewById(R.id.image_resolution_title)).setText(R.string.gallery_video_playtime);
			setText(R.id.image_resolution, DateUtils.formatPlayTime(item.mDurationInSec));
		}
		final long taken = readExifDate(item.mFilePath);
		// -1 from readExifDate shows the not-available text.
		setText(R.id.image_taken_date, taken != -1 ? DateUtils.formatDateTime(taken) : getString(R.string.gallery_not_available));
		// mDateAddedInSec is in seconds, so it is multiplied by 1000L in long arithmetic for the
		// millisecond formatter.
		setText(R.id.image_added_date, item.isDateAddedValid() ? DateUtils.formatDateTime(item.mDateAddedInSec * 1000L) : getString(R.string.gallery_not_available));
		// Shows only the folder's name, e.g. "Camera" for a file directly inside a folder named
		// Camera; a file without a parent shows empty text.
		setText(R.id.image_storage, file.getParentFile() != null ? file.getParentFile().getName() : "");
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/**
	 * The EXIF DateTime ("2012:05:01 13:45:00") in ms, or -1.
	 */
	private static long readExifDate(String path) {
		try {
			final String value = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME);
			// The pattern follows the EXIF layout with colons in the date and uses the default
			// time zone; parsing with a ParsePosition returns null on a mismatch instead of
			// throwing, which becomes -1.
			final Date date = value == null ? null : new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(value, new ParsePosition(0));
			return date == null ? -1 : date.getTime();
		} catch (IOException e) {
			return -1;
		}
	}
}

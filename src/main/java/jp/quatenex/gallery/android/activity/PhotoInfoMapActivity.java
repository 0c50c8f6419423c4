/*
 * Shows details of the media item named by the "uri" intent extra: caption, byte size, resolution
 * or play time, taken and added dates, and parent folder. For images with valid coordinates it
 * also shows a map pin labelled with a reverse-geocoded address. onCreate applies an optional
 * locale extra, sets up the dimmed window, reads the uri and binds the views, then starts a
 * background load. On success that load calls setUI, which fills the views and may start a second
 * task that looks up the address and re-pins the map. The fields item, size, resolution, storage
 * and point are written by these steps and read later, so this order matters. If the map screen
 * cannot be created, the uri is handed to PhotoInfoActivity instead.
 */
package jp.quatenex.gallery.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.Overlay;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.cafe.android.activity.post.spot.SpotMapOverlayLocation;
import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.helper.DefaultExtAsyncCommand;
import jp.quatenex.cafe.android.helper.ProgressAsyncTask;
import jp.quatenex.common.android.image.ImageLogger;
import jp.quatenex.gallery.R;
import jp.quatenex.gallery.android.GalleryApplication;
import jp.quatenex.gallery.android.enums.GalleryMode;
import jp.quatenex.gallery.android.media.ImageFacade;
import jp.quatenex.gallery.android.media.MediaItem;
import jp.quatenex.gallery.android.util.DateUtils;
import jp.quatenex.gallery.android.util.PreferenceUtils;
import jp.quatenex.gallery.android.view.EventInterceptMapView;

public class PhotoInfoMapActivity extends MapActivity {
    private static final int DEFAULT_ZOOM_LEVEL = 15;
    /**
     * GeoPoint takes integer microdegrees, so degrees are scaled: 35.6812 * 1000000 gives
     * 35681200.
     */
    private static final int CONVERSION_FACTOR = 1000000;

    // 画像情報表示用
    private TextView imageName;
    private TextView imageSize;
    private TextView imageResolution;
    private TextView imageResolutionTitle;
    private TextView imageTakenDate;
    private TextView imageAddedDate;
    private TextView imageStorage;
    private TextView noLocationInfo;
    private TextView closeButton;

    private RelativeLayout locationLayout;
    private EventInterceptMapView mapView;

    private String storage;
    private String resolution;
    private long size;

    private MediaItem item;
    private String uri;

    private GeoPoint point;
    private ProgressAsyncTask loadPhotoInfoAsynkTask;
    private ProgressAsyncTask loadPhotoLocationInfoAsynkTask;

    @Override
    protected void onCreate(final Bundle icicle) {

        try {
            super.onCreate(icicle);
        } catch (final Throwable e) {
            // the map screen cannot be created, fall back to the plain info screen
            initData();
            // initData must run first so the uri can be forwarded to the fallback screen.
            lauchInfoActivity();
            return;
        }
        // Applied before setContentView so that strings in the inflated layout use the requested
        // locale.
        initLocale();

        setContentView(R.layout.gallery_screen_photo_info_map);

        // On API 15 and later the window is dimmed to 0.7 behind the screen; older versions use
        // the blur flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.7f;
            final Window window = getWindow();
            window.setAttributes(params);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }

        initData();
        initUI();
        loadPhotoInfo();
    }

    private void lauchInfoActivity() {
        final Intent infoActivityIntent = new Intent(this, PhotoInfoActivity.class);
        infoActivityIntent.putExtra("uri", uri);
        // Forwards the locale currently in effect, so the fallback screen keeps the same language.
        infoActivityIntent.putExtra("displayLanguage", GalleryApplication.getAppContext().getResources().getConfiguration().locale);
        startActivity(infoActivityIntent);
        finish();
    }

    private void initLocale() {
        // Only a Locale value is applied; a missing extra or any other type leaves the device
        // defaults.
        final Serializable languageCodeInIntent = getIntent().getSerializableExtra("displayLanguage");
        if (languageCodeInIntent instanceof Locale) {
            final Locale locale = (Locale) languageCodeInIntent;
            final Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            DateUtils.initLocale(locale);
        }
    }

    private void loadPhotoInfo() {
        loadPhotoInfoAsynkTask = new ProgressAsyncTask(this, new loadPhotoInfoAsyncTask(), true);
        loadPhotoInfoAsynkTask.execute();
    }

    /**
     * Reads the EXIF DateTime tag, for example "2012:05:01 10:30:00", in the default time zone and
     * stores it as epoch milliseconds. It stores -1 when the tag is missing, cannot be parsed, or
     * the file cannot be read.
     */
    private static void adjustDatetimeOfMediaItem(final MediaItem item) {

        try {
            final ExifInterface exif = new ExifInterface(item.mFilePath);

            final String value = exif.getAttribute(ExifInterface.TAG_DATETIME);

            if (value == null) {
                item.mDateTakenInMsFromExif = -1;
                return;
            }
            // Parsing with a ParsePosition returns null on a bad value instead of throwing
            // ParseException, so the null check below handles that case.
            final ParsePosition pos = new ParsePosition(0);
            try {
                final SimpleDateFormat sFormatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                final Date datetime = sFormatter.parse(value, pos);
                if (datetime == null) {
                    item.mDateTakenInMsFromExif = -1;
                    return;
                } else {
                    item.mDateTakenInMsFromExif = datetime.getTime();
                }
            } catch (final IllegalArgumentException ex) {
                ImageLogger.error(ex.getMessage());
                item.mDateTakenInMsFromExif = -1;
                return;
            }

        } catch (final IOException ex) {
            ImageLogger.error(ex.getMessage());
            item.mDateTakenInMsFromExif = -1;
            return;
        }
    }

    private void initUI() {
        imageName = (TextView) findViewById(R.id.image_name);
        imageSize = (TextView) findViewById(R.id.image_size);
        imageResolutionTitle = (TextView) findViewById(R.id.image_resolution_title);
        imageResolution = (TextView) findViewById(R.id.image_resolution);
        imageTakenDate = (TextView) findViewById(R.id.image_taken_date);
        imageAddedDate = (TextView) findViewById(R.id.image_added_date);
        imageStorage = (TextView) findViewById(R.id.image_storage);
        noLocationInfo = (TextView) findViewById(R.id.no_location_info);
        locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        mapView = (EventInterceptMapView) findViewById(R.id.locationviewer_mapview);
        closeButton = (TextView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finish();
            }
        });

        // Outside image mode, the resolution row shows play time and the whole location section is
        // hidden.
        if (PreferenceUtils.getMode() == GalleryMode.IMAGE) {
            imageResolutionTitle.setText(R.string.gallery_resolution);
        } else {
            imageResolutionTitle.setText(R.string.gallery_video_playtime);
            locationLayout.setVisibility(View.GONE);
        }
    }

    private void setUI() {
        imageName.setText(item.mCaption);
        final DecimalFormat df = new DecimalFormat("#,##0");
        imageSize.setText(df.format(size) + " Bytes");
        imageResolution.setText(resolution);
        if (item.isDateTakenFromExifValid()) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            imageTakenDate.setText(sdf.format(new Date(item.mDateTakenInMsFromExif)));
        } else {
            imageTakenDate.setText(R.string.gallery_not_available);
        }
        if (item.isDateAddedValid()) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The added date is stored in seconds; multiplying by 1000L does the math in long, so
            // 1300000000 seconds becomes 1300000000000 ms without int overflow.
            imageAddedDate.setText(sdf.format(new Date(item.mDateAddedInSec * 1000L)));
        } else {
            imageAddedDate.setText(R.string.gallery_not_available);
        }
        imageStorage.setText(storage);
        // The map is shown only for image items with valid coordinates; any other item shows the
        // no-location message.
        if (item.getMediaType() == MediaType.IMAGE && item.isLatLongValid()) {
            // The cast truncates toward zero after scaling to microdegrees.
            final int latitude = (int) (item.mLatitude * CONVERSION_FACTOR);
            final int longitude = (int) (item.mLongitude * CONVERSION_FACTOR);
            point = new GeoPoint(latitude, longitude);

            mapView.setVisibility(View.VISIBLE);
            mapView.getController().setZoom(DEFAULT_ZOOM_LEVEL);
            mapView.getController().setCenter(point);
            // zoom in on double tap
            mapView.setGestureListener(null, new GestureDetector.OnDoubleTapListener() {

                public boolean onSingleTapConfirmed(final MotionEvent e) {
                    return false;
                }

                public boolean onDoubleTapEvent(final MotionEvent e) {
                    return false;
                }

                // Each double tap zooms in one level; returning false leaves the event to other
                // handlers.
                public boolean onDoubleTap(final MotionEvent e) {
                    mapView.getController().zoomIn();
                    return false;
                }
            });
            // Pins first with an empty label so the marker shows before geocoding finishes; point
            // is set above, which pinToMap needs.
            pinToMap("");
            noLocationInfo.setVisibility(View.GONE);
            loadPhotoLocationInfo();
        } else {
            setNoLocationInfoView();
        }
    }

    private void setNoLocationInfoView() {
        mapView.setVisibility(View.GONE);
        noLocationInfo.setVisibility(View.VISIBLE);
        locationLayout.setBackgroundResource(R.drawable.infotable_bg04);
    }

    private class loadPhotoInfoAsyncTask extends DefaultExtAsyncCommand {

        @Override
        public boolean executeExceptionSafely() {
            // Runs in the background task and fills the shared fields that setUI reads afterwards.
            item = ImageFacade.populateItemFromCursor(uri);
            adjustDatetimeOfMediaItem(item);
            final File file = new File(item.mFilePath);

            // If the file does not exist, size, storage and resolution keep their earlier values:
            // 0 and null on a first load.
            if (file.exists()) {
                size = file.length();
                // Storage
                String tempPath = item.mFilePath.substring(0, item.mFilePath.lastIndexOf("/"));
                if (tempPath.lastIndexOf("/") > -1) {
                    tempPath = tempPath.substring(tempPath.lastIndexOf("/") + 1, tempPath.length());
                }
                storage = tempPath;
                // resolution
                if (PreferenceUtils.getMode() == GalleryMode.IMAGE) {
                    // The first two entries of the returned array are joined with "*".
                    final int[] size = ImageUtil.getImageSize(file);
                    resolution = size[0] + "*" + size[1];
                } else {
                    // The arithmetic treats the duration as milliseconds. For example, 3723000
                    // gives 3 seconds, 2 minutes and 1 hour, shown as "01:02:03". Hours wrap at
                    // 24, and each part is zero-padded to two digits.
                    final int second = (item.mDurationInSec / 1000) % 60;
                    final int minute = (item.mDurationInSec / 60000) % 60;
                    final int hour = (item.mDurationInSec / 3600000) % 24;
                    resolution = (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
                }
            }

            return (item != null) ? true : false;
        }

        @Override
        public void onSucceeded() {
            // Populates the views only after the shared fields have been filled.
            setUI();
        }

        @Override
        public void onFailed() {
            // A failed load or an exception closes the screen, since there is nothing to show.
            finish();
        }

        @Override
        public void onException(final Exception ex, final String errorMessageForLogging) {
            finish();
        }
    }

    private class loadPhotoLocationInfoAsyncTask extends DefaultExtAsyncCommand {

        private List<Address> addresses = null;

        @Override
        public boolean executeExceptionSafely() {
            // Asks for at most one address, in the default locale, for the item's coordinates.
            final Geocoder myLocation = new Geocoder(PhotoInfoMapActivity.this, Locale.getDefault());
            try {
                addresses = myLocation.getFromLocation(item.mLatitude, item.mLongitude, 1);
            } catch (final IOException e) {
                e.printStackTrace();
            }
            // An IOException leaves addresses null, which reports failure; onFailed does nothing,
            // so the empty-label pin stays.
            return addresses != null;
        }

        @Override
        public void onSucceeded() {
            if (addresses.size() > 0 && addresses.get(0) != null) {
                final StringBuffer sb = new StringBuffer();
                for (int i = 0; i < (addresses.get(0).getMaxAddressLineIndex() + 1); i++) {
                    // A space is added only once text exists, which avoids a leading space.
                    if (!sb.toString().equals("")) {
                        sb.append(" ");
                    }
                    sb.append(addresses.get(0).getAddressLine(i));
                }
                pinToMap(sb.toString());
            } else {
                pinToMap("");
            }
        }

        @Override
        public void onFailed() {
        }

    }

    /**
     * Rebuilds the map's only marker at point with the given label; callers must have set point
     * first.
     */
    private void pinToMap(final String address) {
        final List<Overlay> overlayList = mapView.getOverlays();
        final SpotMapOverlayLocation overlay = new SpotMapOverlayLocation(mapView, point, R.drawable.gallery_mapinfo_view_goal, address, "");
        // Clearing the overlays lets the geocoded pin replace the earlier empty-label one instead
        // of stacking on it.
        overlayList.clear();

        // add our overlay
        overlayList.add(overlay);
        // Calls onTap(0) on the new overlay right after it is added.
        overlay.onTap(0);
    }

    private void loadPhotoLocationInfo() {
        loadPhotoLocationInfoAsynkTask = new ProgressAsyncTask(this, new loadPhotoLocationInfoAsyncTask(), true);
        loadPhotoLocationInfoAsynkTask.execute();
    }

    private void initData() {
        uri = getIntent().getStringExtra("uri");
    }

    @Override
    public void finish() {

        super.finish();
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
    protected boolean isRouteDisplayed() {
        // MapActivity requires this override; this screen reports that no route is displayed.
        return false;
    }

}

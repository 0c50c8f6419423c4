/*
 * Lets the user pick a spot on a map and returns it to the caller as a LocationModel in the result
 * intent. On creation it geocodes the last known position, then asks the location service for a
 * fresh fix, with timers that fall back from GPS to the network provider. Each fix, map tap or
 * long press goes through updateLocation, whose geocoder listener stores currentLocation and
 * currentAddress and redraws a single purple pin. A text search adds red pins for its results.
 * Tapping any pin's balloon finishes with RESULT_OK; back also returns RESULT_OK but with a null
 * model, and a failed first geocode returns RESULT_CANCELED.
 */
package jp.quatenex.cafe.android.activity.post.spot;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.quatenex.android.common.helper.AsyncCommand;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.post.LocationModel;
import jp.quatenex.cafe.android.api.task.ApiRequestTask;
import jp.quatenex.cafe.android.app.CafeProgressDialog;
import jp.quatenex.cafe.android.controller.CommonTitleBarController;
import jp.quatenex.cafe.android.helper.AlertHelper;
import jp.quatenex.cafe.android.helper.HandyAsyncTask;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.helper.ProgressAsyncTask;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.view.HardwareKeyCapturingEditText;
import jp.quatenex.cafe.android.view.TouchableMapView;
import jp.quatenex.nclick.CafeEvent;
import jp.quatenex.nclick.CafeSession;

import org.json.JSONException;

public class SpotMapAttachActivity extends MapActivity implements SpotNotifiable, SpotMapOverlayLocation.BalloonTapListener, LocationListener {
    // 定数
    private static final String NCLICK_AREA_CODE_WMP_MAI = "wmp_mai";
    private static final String NCLICK_AREA_CODE_WMP_HDM = "wmp_hdm";
    private static final String NCLICK_ITEM_CODE_SEARCH = "search";
    private static final String NCLICK_ITEM_CODE_BACK = "back";
    private static final String NCLICK_ITEM_CODE_CANCELSEARCH = "cancelsearch";
    /**
     * GeoPoint coordinates are integer microdegrees; multiplying or dividing by this converts
     * between them and degrees, so latitude 35.5 becomes 35500000.
     */
    private static final double GEOPOINT_MULTIPLIER = 1E6;
    /**
     * Placeholder returned by getDefaultLocation when no provider has a last known fix; the
     * timeout and cancel paths compare currentLocation with it to decide whether there is nothing
     * to show and the activity must finish.
     */
    private static final Location EMPTY_LOCATION = new Location(LocationManager.GPS_PROVIDER);
    static {
        EMPTY_LOCATION.setLatitude(0);
        EMPTY_LOCATION.setLongitude(0);
    }
    // UIコンポーネント
    private FrameLayout spotMapLayout;
    private LinearLayout spotMapLocationHeaderView;
    private LinearLayout spotMapSearchHeaderView;
    private EditText spotMapLocationEditText;
    private HardwareKeyCapturingEditText spotMapSearchEditText;
    private TouchableMapView mapView;
    private MapController mapController;
    private CommonTitleBarController titleController;

    /**
     * Created anew by each searchMyLocation call; cancelled in onPause, when a fix arrives, or by
     * back on the dialog.
     */
    private Dialog progressDialog;
    /**
     * Replaced on every lookup because a cancelled java.util.Timer cannot schedule again; onPause
     * and onLocationChanged cancel whichever instance is current.
     */
    private Timer gpsTimeoutTimer;
    private SoftKeyInputHelper softKeyInputHelper;

    /**
     * Never null after onCreate, since getDefaultLocation falls back to EMPTY_LOCATION; the
     * geocoder listeners overwrite it together with currentAddress.
     */
    protected Location currentLocation;
    protected Address currentAddress;

    /**
     * Chooses the pin label, current or dropped location, on the next redraw;
     * notifyLocationChanged sets it.
     */
    private LocationType currentLocationType = LocationType.HERE;
    /**
     * Built on the first search and reused afterwards, with only its request fields updated.
     */
    private GoogleLocalAPIAsyncTask localApiAsyncTask;
    /**
     * Used only for the first geocode in onCreate; updateLocation recognizes it by identity to
     * choose a non-revocable progress task, and its failure ends the activity with
     * RESULT_CANCELED.
     */
    private AddressListener addressListenerAtFirstLoading = new AddressListener(LocationType.HERE) {
        @Override
        public void onGeocoderFinishedWithFailure() {
            setResult(RESULT_CANCELED);
            SpotMapAttachActivity.this.finish();
        }
    };
    /**
     * Fixes from GPS or the network are labelled HERE, while taps on the map are labelled DROPPED.
     */
    private AddressListener addressListenerOnLocationChanged = new AddressListener(LocationType.HERE);
    private AddressListener addressListenerOnTouch = new AddressListener(LocationType.DROPPED);

    /**
     * Geocoder callback that stores the resolved location and address, then passes them to
     * notifyLocationChanged with the type fixed at construction; failures are ignored unless a
     * subclass overrides the failure method.
     */
    private class AddressListener implements GeocoderAsyncTask.GeocoderSuccessListener {
        LocationType locationType;
        public AddressListener(LocationType locationType) {
            this.locationType = locationType;
        }
        @Override
        public void onGeocoderFinishedSuccessfully(Location newLocation, Address newAddress) {
            SpotMapAttachActivity.this.currentAddress = newAddress;
            SpotMapAttachActivity.this.currentLocation = newLocation;
            notifyLocationChanged(currentLocation, currentAddress, locationType);
        }
        @Override
        public void onGeocoderFinishedWithFailure() {
        }
    }

    /**
     * Runs on the main thread after the GPS timeout task posts a message, because
     * requestLocationUpdates without a Looper argument needs a Looper thread, which the Timer
     * thread lacks. It starts a second 10-second timer that finishes the activity if
     * currentLocation is still the placeholder.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Logger.i("Start listening network location provider...");
            // ネットワークプロバイダの取得
            locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15000, 1000, SpotMapAttachActivity.this);
            gpsTimeoutTimer = new Timer();
            // ネットワークプロバイダ使用時も、タイムアウト時間は10秒とする
            gpsTimeoutTimer.schedule(new TimerTask() {
                public void run() {
                    Logger.i("Location resolution failure!!");
                    // Runs on the Timer thread; finishing here happens only when no position was
                    // ever known.
                    if (currentLocation.equals(EMPTY_LOCATION)) {
                        finish();
                    }
                }
            }, 10000);
        }
    };

    /**
     * タップ時のリスナ（シングルタップと長押し）
     */
    private class TouchEventHandler implements TouchableMapView.GestureListener {
        @Override
        public void onSingleTap(MapView mapView, GeoPoint geoPoint) {
            onUserPointedSpot(mapView, geoPoint);
        }
        @Override
        public void onLongPress(MapView mapView, GeoPoint geoPoint) {
            onUserPointedSpot(mapView, geoPoint);
        }
        @Override
        public void onDoubleTap(MapView mapView, GeoPoint geoPoint) {
            // ダブルタップでは何もしない
        }
        /**
         * Converts the tapped microdegree point to degrees, e.g. latitudeE6 35500000 gives 35.5.
         * It then geocodes the point with the DROPPED listener, so the pin moves there once the
         * address resolves.
         */
        private void onUserPointedSpot(MapView mapView, GeoPoint geoPoint) {
            Location newLocation = new Location(LocationManager.GPS_PROVIDER);
            newLocation.setLatitude(geoPoint.getLatitudeE6() / GEOPOINT_MULTIPLIER);
            newLocation.setLongitude(geoPoint.getLongitudeE6() / GEOPOINT_MULTIPLIER);
            updateLocation(newLocation, addressListenerOnTouch);
        }
    }
    
    /**
     * ソフトキーボードの入力を処理するヘルパ（現在は「完了」ボタンを押したときのみ検索するだけ）
     */
    private class SoftKeyInputHelper implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch(actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    onClickSearchButton(v);
                    break;
            }
            // Returning false leaves the event to the editor's default handling even after a
            // search.
            return false;
        }
    }
    
    /**
     * 現在位置を取得する LocationManager
     */
    protected LocationManager locManager;

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_spot_map_attach);
        // init sets locManager and mapView, which getDefaultLocation and the redraw after
        // geocoding use, so it must run before them.
        init();

        // ディフォルト位置情報の取得
        currentLocation = getDefaultLocation();
        // This geocode uses the stored fix before any fresh one arrives; if it fails, the activity
        // finishes with RESULT_CANCELED.
        updateLocation(currentLocation, addressListenerAtFirstLoading);

        // GPSを使って現在地を取得
        searchMyLocation();
    }
    
    /**
     * Builds the MapView in code because its constructor takes the Maps API key. The map, then the
     * search bar shadow, then the zoom controls are added to spotMapLayout, so each later child
     * draws above the map.
     */
    private void init() {
        // 現在位置（LocationManager）の取得
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                
        titleController = new CommonTitleBarController(this, R.id.title_layout);
        titleController.setTitleText(R.string.map);
        spotMapLayout = (FrameLayout) findViewById(R.id.spotMapLayout);
        
        mapView = new TouchableMapView(this, OtherAppHelper.getMapViewAPIKey());
        mapView.setClickable(true);
        mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        
        spotMapLayout.addView(mapView);
        ImageView searchBarBottomEffect = new ImageView(this);
        searchBarBottomEffect.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        searchBarBottomEffect.setImageDrawable(getResources().getDrawable(R.drawable.tab_bg_shadow));
        searchBarBottomEffect.setScaleType(ImageView.ScaleType.FIT_XY);
        spotMapLayout.addView(searchBarBottomEffect);
        
        mapController = mapView.getController();
        spotMapLocationHeaderView = (LinearLayout) findViewById(R.id.spotMapLocationHeaderView);
        spotMapSearchHeaderView	= (LinearLayout) findViewById(R.id.spotMapSearchHeaderView);
        spotMapLocationEditText	= (EditText) findViewById(R.id.spotMapLocationEditText);
        spotMapSearchEditText = (HardwareKeyCapturingEditText) findViewById(R.id.spotMapSearchEditText);
        
        softKeyInputHelper = new SoftKeyInputHelper();
        // The field's back-key callback switches the header back to the location view.
        spotMapSearchEditText.setBackKeyEventCallback(new Runnable() {
            @Override
            public void run() {
                toggleContentPane();
            }
        });
        spotMapSearchEditText.setOnEditorActionListener(softKeyInputHelper);
        mapView.setGestureListener(new TouchEventHandler());
        // ズームレベルの設定
        mapController.setZoom(MapZoomLevels.BUILDING.getLevel());
        initZoomControls();
    }
    
    /**
     * Shows a cancellable progress dialog and requests updates from GPS if it is enabled,
     * otherwise from the network provider, then starts a 10-second timer. On timeout the timer
     * removes the updates and posts to handler, which retries with the network provider, so with
     * GPS disabled the network provider is requested twice.
     */
    private void searchMyLocation() {
        progressDialog = new CafeProgressDialog(this) {
            // Back on the dialog stops the lookup; the activity itself finishes with
            // RESULT_CANCELED only while currentLocation is still the placeholder.
            public void onBackPressed() {
                Logger.i("GPS lookup cancelled");
                locManager.removeUpdates(SpotMapAttachActivity.this);
                gpsTimeoutTimer.cancel();
                progressDialog.cancel();
                if (currentLocation.equals(EMPTY_LOCATION)) {
                    setResult(RESULT_CANCELED, getIntent());
                    finish();
                }
            };
        };
        progressDialog.setCancelable(true);
        progressDialog.show();
        if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // GPSプロバイダの取得
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 1000, this);
        } else {
            // ネットワークプロバイダの取得
            locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15000, 1000, this);
        }
        gpsTimeoutTimer = new Timer();
        gpsTimeoutTimer.schedule(new TimerTask() {
            public void run() {
                Logger.i("GPS location provider does not reply - using network location provider instead");
                locManager.removeUpdates(SpotMapAttachActivity.this);
                // The message targets handler, so handleMessage runs on the main looper rather
                // than on this Timer thread.
                Message.obtain(handler).sendToTarget();
            }
        }, 10000);
    }
    
    /* 基本的なマップ関数 */
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the pin for the stored currentLocation; the location lookup itself is started
        // only by onCreate and onClickCurrentLocationButton.
        redrawMapView();
    }
    @Override
    protected void onPause() {
        // Stops every source of pending location callbacks: the timeout timer, the dialog and the
        // location updates.
        gpsTimeoutTimer.cancel();
        progressDialog.cancel();
        locManager.removeUpdates(this);
        super.onPause();
    }
    
    

    /**
     * マップを再描画する。
     */
    public void redrawMapView() {
        addNewMyLocationAndMove();
    }

    /**
     * デフォルトのズームコントロールを表示する
     */
    private void initZoomControls() {
        // Reuses the MapView's built-in zoom controls but places them in spotMapLayout at the
        // bottom-right corner.
        ZoomControls zoomControls = (ZoomControls) mapView.getZoomControls();
        spotMapLayout.addView(zoomControls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }
    
    /**
     * 1) 新しい MyLocation を追加し、1.1) マップの中心を移動させる。
     */
    private void addNewMyLocationAndMove() {
        // Replaces all pins with the current one, then calls onTap(0) on it, index 0 being that
        // overlay's only item.
        SpotMapOverlayLocation spotMapOverlayLocation = addNewMyLocation();
        spotMapOverlayLocation.onTap(0);
    }
    /**
     * 1.2) MyLocation 用の吹き出しを表示する。
     */
    private SpotMapOverlayLocation addNewMyLocation() {
        // Labels the pin with the localized name of currentLocationType and the text of
        // currentAddress.
        SpotMapOverlayLocation spotMapOverlayLocation = new SpotMapOverlayLocation(SpotMapAttachActivity.this, mapView, locationToGeoPoint(currentLocation), R.drawable.map_pin_pur, currentLocationType.toString(this), GeocoderAsyncTask.addressToString(currentAddress));
        List<Overlay> mapOverlays = mapView.getOverlays();
        // Every overlay is cast to BalloonItemizedOverlay, so only such overlays may be added to
        // this map; their balloons are hidden before the list is cleared.
        for (Overlay overlay : mapView.getOverlays()) {
            BalloonItemizedOverlay<?> oldLocation = (BalloonItemizedOverlay<?>) overlay;
            oldLocation.hideBalloon();
        }
        mapOverlays.clear();
        mapView.getOverlays().add(spotMapOverlayLocation);
        mapView.invalidate();
        return spotMapOverlayLocation;
    }
    
    /**
     * Handle by onBackKey.
     * So, you should set null as default result. 
     */
    @Override
    public void onBackPressed() {
        // Logs a back click, then finishes through onLocationSelected(null), so the caller
        // receives RESULT_OK with a null location extra.
        EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WMP_HDM, NCLICK_ITEM_CODE_BACK));
        onLocationSelected(null);
        super.onBackPressed();
    }
    
    @Override
    public void notifyLocationChanged(Location newLocation, Address newAddress, LocationType locationType) {
        // The type is recorded even when the location or address is null, but the map is redrawn
        // only when both are present.
        this.currentLocationType = locationType;
        if (newLocation != null && newAddress != null) {
            redrawMapView();
        }
    }
    /**
     * この instance の location を変更する
     */
    public void onClickCurrentLocationButton(View v) {
        // Restarts the whole lookup with a new dialog and timer.
        searchMyLocation();
    }
    /**
     * 地図中心を移動させる
     */
    private void moveToPinnedLocation() {
        GeoPoint geoPoint = locationToGeoPoint(currentLocation);
        // Animates toward the pin, then also sets the center directly.
        mapController.animateTo(geoPoint);
        mapView.invalidate();
        mapController.setCenter(geoPoint);
    }
    /**
     * 地名入力欄の表示を切り替える
     */
    public void onClickSpotMapLocationEditText(View v) {
        toggleContentPane();
    }
    /**
     * 検索
     */
    public void onClickSearchButton(View v) {
        // An empty query does nothing. Otherwise the soft keyboard is hidden, the current map
        // center and visible span bound the search, and the query runs in a ProgressAsyncTask
        // before the header switches back to the location view.
        EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WMP_MAI, NCLICK_ITEM_CODE_SEARCH));
        String placeName = spotMapSearchEditText.getText().toString();
        if (!"".equals(placeName)) {
            final InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imeManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            
            GeoPoint mapCenter = mapView.getMapCenter();
            // The span is packed into a GeoPoint only to carry the latitude and longitude spans
            // together.
            GeoPoint viewSpan = new GeoPoint(mapView.getLatitudeSpan(), mapView.getLongitudeSpan());
            if (localApiAsyncTask == null) {
                localApiAsyncTask = new GoogleLocalAPIAsyncTask(mapCenter, viewSpan, placeName);
            } else {
                localApiAsyncTask.setMapCenter(mapCenter);
                localApiAsyncTask.setViewSpan(viewSpan);
                localApiAsyncTask.setPlaceName(placeName);
            }
            // A cancelled search is logged as its own click event.
            ProgressAsyncTask task = new ProgressAsyncTask(this, localApiAsyncTask) {
                @Override
                protected void onCancelled() {
                    EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WMP_MAI, NCLICK_ITEM_CODE_CANCELSEARCH));
                    super.onCancelled();
                }
            };
            task.execute();
            toggleContentPane();
        }
    }
    /**
     * 経路検索の有無。FALSEの場合シンプルなマップ画面のみ。
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
    /**
     * Location を GeoPoint に変換する
     */
    private GeoPoint locationToGeoPoint(Location yourLocationHere) {
        // intValue truncates toward zero, so a latitude of 35.1234567 becomes 35123456
        // microdegrees.
        int lat = Double.valueOf(yourLocationHere.getLatitude() * GEOPOINT_MULTIPLIER).intValue();
        int lng = Double.valueOf(yourLocationHere.getLongitude() * GEOPOINT_MULTIPLIER).intValue();
        return new GeoPoint(lat, lng);
    }
    
    /**
     * Swaps the location header and the search header. Opening search focuses the field and asks
     * for the soft keyboard; closing it copies the query into the location field, so the header
     * shows the last search text.
     */
    private void toggleContentPane() {
        if (spotMapLocationHeaderView.getVisibility() == View.VISIBLE) {
            spotMapLocationHeaderView.setVisibility(View.GONE);
            spotMapSearchHeaderView.setVisibility(View.VISIBLE);
            spotMapSearchEditText.requestFocus();
            InputMethodManager imeMan = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imeMan.showSoftInput(spotMapSearchEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            spotMapLocationHeaderView.setVisibility(View.VISIBLE);
            spotMapSearchHeaderView.setVisibility(View.GONE);
            spotMapLocationEditText.setText(spotMapSearchEditText.getText());
        }
    }

    /**
     * Builds the result from the tapped pin: its id from the GeoPoint hash, its coordinates
     * converted back to degrees, and its distance in meters from currentLocation. Pins titled with
     * the current or dropped location label are named by their address snippet, while search
     * result pins keep their result title.
     */
    @Override
    public void onBalloonTapped(GeoPoint gp, String title, String snippet) {
        final LocationModel model = new LocationModel();
        model.setId(gp.hashCode());
        model.setLatitude(gp.getLatitudeE6() / GEOPOINT_MULTIPLIER);
        model.setLongitude(gp.getLongitudeE6() / GEOPOINT_MULTIPLIER);
        // Matches the labels produced by LocationType.toString, so changing those strings changes
        // which branch runs.
        if (title.equals(getString(R.string.current_location)) || title.equals(getString(R.string.dropped_location))) {
            model.setName(snippet);
        } else {
            model.setName(title);
        }
        model.setAddress(snippet);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(gp.getLatitudeE6() / GEOPOINT_MULTIPLIER);
        location.setLongitude(gp.getLongitudeE6() / GEOPOINT_MULTIPLIER);
        // While currentLocation is still the placeholder, this is the distance from latitude 0,
        // longitude 0.
        model.setDistance(currentLocation.distanceTo(location));
        onLocationSelected(model);
    }
    /**
     * 最後に取得した位置情報を返す（GPS、ネットワークの順。どちらもなければ空の位置情報）
     */
    public Location getDefaultLocation() {
        Location retLocation = null;
        Location gpsLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location netLocation = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Logger.d("[Location] gps : " + gpsLocation + ", net : " + netLocation);
        
        // The GPS fix wins over the network fix whenever both exist, regardless of which is newer.
        if (gpsLocation != null) {
            retLocation = gpsLocation;
        } else if (netLocation != null) {
            retLocation = netLocation;
        } else {
            retLocation = EMPTY_LOCATION;
        }
        return retLocation;
    }
    /**
     * @param locationModel
     */
    protected void onLocationSelected(LocationModel locationModel) {
        // set return value
        getIntent().putExtra("location", (Parcelable) locationModel);
        // The model stored above under the key "location" in the activity's own launch intent is
        // returned as the result; a null model still yields RESULT_OK.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Takes only the first fix: updates, timer and dialog are stopped at once. A fix with the same
     * coordinates as currentLocation skips geocoding and redraws as HERE with the stored address,
     * provided one is already known.
     */
    @Override
    public void onLocationChanged(Location newLocation) {
        locManager.removeUpdates(this);
        gpsTimeoutTimer.cancel();
        progressDialog.cancel();
        if (isNewLocation(newLocation)) {
            updateLocation(newLocation, addressListenerOnLocationChanged);
        } else {
            notifyLocationChanged(this.currentLocation, this.currentAddress, LocationType.HERE);
        }
    }

    /**
     * Holds the most recent geocoding task; each updateLocation call replaces it.
     */
    protected AsyncTask<Void, Void, Boolean> geocoderTask; 
    
    /**
     * An identity comparison with addressListenerAtFirstLoading picks the wrapper: the first
     * geocode runs in a ProgressAsyncTask with setRevocableTask(false), and every later one in a
     * HandyAsyncTask.
     */
    private void updateLocation(Location newLocation, GeocoderAsyncTask.GeocoderSuccessListener addressListenerOnLocationChanged) {
        if (this.addressListenerAtFirstLoading == addressListenerOnLocationChanged) {
            this.geocoderTask = new ProgressAsyncTask(this, new GeocoderAsyncTask(this,addressListenerOnLocationChanged,newLocation), false);
            ((ProgressAsyncTask) this.geocoderTask).setRevocableTask(false);
        } else {
            this.geocoderTask = new HandyAsyncTask(this, new GeocoderAsyncTask(this,addressListenerOnLocationChanged,newLocation));
        }
        this.geocoderTask.execute();
    }
    
    /* (non-Javadoc)
     * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
     */
    @Override
    public void onProviderDisabled(String provider) {
    }
    /* (non-Javadoc)
     * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
     */
    @Override
    public void onProviderEnabled(String provider) {
    }
    /* (non-Javadoc)
     * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Judge whether the new-arrived location is a new location
     * @param newLocation
     * @return true if new location.
     */
    private boolean isNewLocation(Location newLocation) {
        // Compares coordinates exactly, so any difference in latitude or longitude, however small,
        // counts as new, and a null currentLocation always does.
        return this.currentLocation == null || this.currentLocation.getLatitude() != newLocation.getLatitude()
               || this.currentLocation.getLongitude() != newLocation.getLongitude();
    }
    
    /**
     * Google の Local API で地名を検索し、結果をマップに表示するコマンド
     */
    private class GoogleLocalAPIAsyncTask implements AsyncCommand {
        private ApiRequestTask requester;
        private LocalDBRequest request;
        private LocalDBResponseModel response;
        public GoogleLocalAPIAsyncTask(GeoPoint mapCenter, GeoPoint viewSpan, String siteName) {
            this.requester = new ApiRequestTask();
            this.request = new LocalDBRequest(mapCenter, viewSpan, siteName);
        }
        /**
         * Fetches the raw response and parses it; a JSON parse error makes this return false
         * instead of throwing.
         */
        @Override
        public boolean executeExceptionSafely() {
            String rawResponseStr = requester.getResponseAsString(request);
            LocalDBResponseParser parser = new LocalDBResponseParser(rawResponseStr);
            boolean hasError = false;
            try {
                response = parser.parse();
            } catch (JSONException e) {
                hasError = true;
            }
            return !hasError;
        }
        @Override
        public void onSucceeded() {
            // Moves and zooms to the viewport the response reports, redraws the current pin alone,
            // then adds one red pin per result. addNewMyLocation must come before the loop because
            // it clears all overlays.
            final LocalDBResponseModel.ResponseData.Viewport.GeoPointCoordination center = response.getResponseData().getViewport().getCenter();
            final LocalDBResponseModel.ResponseData.Viewport.GeoPointCoordination span = response.getResponseData().getViewport().getSpan();
            mapController.animateTo(new GeoPoint(center.getLatE6(), center.getLngE6()));
            mapController.zoomToSpan(span.getLatE6(), span.getLngE6());
            addNewMyLocation();
            List<LocalDBResponseModel.ResponseData.Result> results = response.getResponseData().getResults();
            List<Overlay> mapOverlays = mapView.getOverlays();
            for (LocalDBResponseModel.ResponseData.Result result : results) {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(result.getLat());
                location.setLongitude(result.getLng());
                // Result coordinates are in degrees and pass through locationToGeoPoint to become
                // microdegrees.
                mapOverlays.add(new SpotMapOverlayLocation(SpotMapAttachActivity.this, mapView, locationToGeoPoint(location), R.drawable.map_pin_red, result.getTitleNoFormatting(), result.getStreetAddress()));
            }
            mapView.invalidate();
        }
        @Override
        public void onFailed() {
            // response has error
        }
        @Override
        public void onException(Exception e, String logKey) {
            // Shows the exception to the user; onFailed itself does nothing.
            AlertHelper.showException(SpotMapAttachActivity.this, e);
            onFailed();
        }
        /**
         * These setters update the shared request, so a reused command searches with the new
         * center, span and name.
         */
        public void setMapCenter(GeoPoint mapCenter) {
            request.setMapCenter(mapCenter);
        }
        public void setViewSpan(GeoPoint viewSpan) {
            request.setViewSpan(viewSpan);
        }
        public void setPlaceName(String placeName) {
            request.setPlaceName(placeName);
        }
    }
}

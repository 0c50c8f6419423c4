/*
 * Shows a single location on a MapView with a pin drawn over it, inside a TitleBarLayout wrapper.
 * onCreate reads the "lat", "lng" and "addr" extras and scales the degrees by 1E6 into the integer
 * units GeoPoint takes. When either coordinate is empty, it falls back to the default centre at
 * zoom 6. viewMap stores the point that MapOverlay reads on each draw. The custom zoom buttons
 * swap their images when the map reaches a zoom limit. setContentViewWithTitle has to run before
 * initTitleBar, because it creates the title bar.
 */
package jp.quatenex.android.artist.ygfamily.schedule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.ui.widget.TitleBarLayout;

public class ScheduleMapActivity extends MapActivity implements View.OnClickListener {
	
	public static final String TAG = "ScheduleMapActivity";
	
	private TextView info;
	private MapView mapview;
	private LinearLayout myMap;
	private GeoPoint point;
	private TitleBarLayout titleBarLayout;

	/**
	 * Defaults already in the same 1E6-scaled units as the parsed extras; they are used when no
	 * coordinates are given.
	 */
	private double dLat = 3.7566535E07;
	private double dLng = 1.26977969E08;
	private ImageView zoom_in;
	private ImageView zoom_out;
	/**
	 * Zoom 6 for the default view, raised to 18 when a real location is shown.
	 */
	private int zoom_setting = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithTitle(R.layout.schedule_map);
		initTitleBar(R.drawable.title_map);
		info = (TextView) findViewById(R.id.info);
		
		zoom_in = (ImageView) findViewById(R.id.zoom_in);
		zoom_out = (ImageView) findViewById(R.id.zoom_out);
		
		zoom_in.setOnClickListener(this);
		zoom_out.setOnClickListener(this);

	    myMap = (LinearLayout)findViewById(R.id.schedule_map);

	    // The map is built in code with the key from the application's API settings and fills the
	    // schedule_map container.
	    mapview = new MapView(this, ArtistApplication.getInstance().getAPI("mapapikey"));
	    mapview.setFocusable(true);
	    mapview.setClickable(true);
	    myMap.addView(mapview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		Intent intent = getIntent();
		String sLat = intent.getStringExtra("lat");
		String sLng = intent.getStringExtra("lng");
		String addr = intent.getStringExtra("addr");
		
		
		// Both strings must be non-empty; for example "35.5" becomes 35500000.0, and the int cast
		// in viewMap drops any fraction below one millionth of a degree.
		if(sLat.length() > 0 && sLng.length() > 0){
			info.setText(addr);
			dLat = Double.parseDouble(sLat) * 1E6d;
			dLng = Double.parseDouble(sLng) * 1E6d;
			zoom_setting = 18;
			viewMap((int)dLat, (int)dLng, zoom_setting);
		}else{
			viewMap((int)dLat, (int)dLng, zoom_setting);
		}
	}

	@Override
	public void onClick(View v) {
		// After each zoom step the button images are updated: zoom in shows disabled at the map's
		// maximum level, and zoom out at level 1 or below.
		MapController mapController = mapview.getController();
		if (v.equals(zoom_in)) {
			mapController.zoomIn();
		} else if (v.equals(zoom_out)) {
			mapController.zoomOut();
		}		
		if (mapview.getZoomLevel() >= mapview.getMaxZoomLevel()) {
			zoom_in.setImageResource(R.drawable.map_btn_zoom_in_disable);
		} else {
			zoom_in.setImageResource(R.drawable.map_btn_zoom_in);
		}
		if (mapview.getZoomLevel() <= 1) {
			zoom_out.setImageResource(R.drawable.map_btn_zoom_out_disable);			
		} else {
			zoom_out.setImageResource(R.drawable.map_btn_zoom_out);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Stores the point in the field that MapOverlay draws from, replaces all overlays with one
	 * pin, centres the map on the point, sets the zoom and asks for a redraw.
	 */
	private void viewMap(int latitude, int longitude, int zoom_size){
		point = new GeoPoint(latitude, longitude);
		MapOverlay mapOverlay;
		List<Overlay> mapOverlays = mapview.getOverlays();

		if(mapOverlays.size() > 0){
			mapOverlays.clear();
		}
		mapOverlay= new MapOverlay();
		List<Overlay> listOfOverlays = mapview.getOverlays();
		listOfOverlays.clear();
		listOfOverlays.add(mapOverlay);
		mapview.getController().animateTo(point);
		mapview.getController().setZoom(zoom_size);
		mapview.postInvalidate();
	}

	// 타이틀 바 레이아웃 안에서 메인 레이아웃을 덧붙임
	public void setContentViewWithTitle(int layoutResID) {
		// Inflated with no parent and inserted at index 0 of main_form, so it sits beneath the
		// frame's other children.
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		titleBarLayout = new TitleBarLayout(this);
		
		ImageView mainBgImageView = (ImageView) titleBarLayout.findViewById(R.id.main_background);
		// Scales the background to the screen width, aligned to the top.
		ImageUtil.setScaleTypeEx(ImageUtil.ScaleTypeEx.FITX_ALIGNTOP, mainBgImageView,
				ArtistApplication.getInstance().getWidth(), ArtistApplication.getInstance().getHeight(true));
		((FrameLayout) titleBarLayout.findViewById(R.id.main_form)).addView(
				view, 0);
		super.setContentView(titleBarLayout);
	}

	public TitleBarLayout getTitleBar() {
		return titleBarLayout;
	}
	
	/**
	 * Relies on titleBarLayout already being created by setContentViewWithTitle; INVISIBLE hides
	 * the right button but keeps its space.
	 */
	public void initTitleBar(int titleImgResId){
		TitleBarLayout titleBar = getTitleBar();
		titleBar.getCenterImage().setBackgroundResource(titleImgResId);
		titleBar.getRightButton().setVisibility(View.INVISIBLE);
	}

	/**
	 * Draws the map_pin bitmap so that its bottom centre sits on the stored point.
	 */
	class MapOverlay extends com.google.android.maps.Overlay {
		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			super.draw(canvas, mapView, shadow);

			Point screenPts = new Point();
			mapView.getProjection().toPixels(point, screenPts);

			// Load the location marker
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.map_pin);
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			// For example, a 40x60 pin at screen pixel (200,300) is drawn from (180,240).
			canvas.drawBitmap(bmp, screenPts.x - width / 2, screenPts.y - height, null);
			return true;
		}
	}
	
}

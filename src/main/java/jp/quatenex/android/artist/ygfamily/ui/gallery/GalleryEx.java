/*
 * Shows a full-screen, swipeable gallery of images from a GalleryAdapter, where the selected
 * TouchImageView can be zoomed and panned. Each touch is offered first to the selected image. The
 * Gallery scrolls only when the image does not consume the touch, or when a drag on a zoomed image
 * changes direction. Selection changes update currentImage and notify the GalleryExListener. The
 * adapter's load and animation callbacks show or dismiss a small progress dialog and force layout
 * passes. addMoreImage fetches the next page using the boardId and cursor from setMoreImageInfo,
 * and AddMoreImageListener appends the returned items and stores the next cursor.
 */
package jp.quatenex.android.artist.ygfamily.ui.gallery;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.model.photo.PhotoItems;

public class GalleryEx extends Gallery implements AdapterView.OnItemSelectedListener {

	private static final String TAG = "GalleryEx";
	
	/**
	 * Given in density-independent units and multiplied by the screen density in initialize; at
	 * density 2.0 this gives 60 px between items.
	 */
	private static final float IMAGE_SPACING = 30;
	private static final int TRANSLATE_ANIMATION_DURATION = 500;
	private static final float UNSELECTED_ALPHA = 100;
	/**
	 * Built in the constructor by buildProgressDialog; the adapter's beginLoadImage and
	 * endLoadImage show and dismiss it.
	 */
	Dialog progressDialog = null;

	public interface GalleryExListener {
		void onChanged(int newPosition);
		void onClick(MotionEvent e);
	};
	
	private GalleryExListener galleryExListener = null;
	private TouchImageView currentImage = null;
	/**
	 * True while the current gesture is being scrolled by the Gallery instead of the image. It is
	 * set on the first move the image does not consume, and cleared on up, cancel, a second
	 * finger, or whenever the image consumes an event.
	 */
	private boolean isGalleryMessage = false;
	/**
	 * previousX and prevDragToLeft hold the X of the last handled move and its direction, so
	 * onTouchEvent can spot a reversal while the image is zoomed.
	 */
	private float previousX = 0;
	private boolean prevDragToLeft = false;
	/**
	 * Lets exactly one super.onLayout pass through even while the adapter is loading an image;
	 * onLayout clears it.
	 */
	private boolean calcLayoutOnce = true;
	/**
	 * The field initializer can call getContext() because fields are set after the Gallery
	 * constructor has run. The listener forwards image taps, loading and animation events from the
	 * adapter's views back to this gallery.
	 */
	private final GalleryAdapter adapter = new GalleryAdapter(getContext(), new TouchImageView.OnTouchImageListener() {
		
		@Override
		public void onSingleTap(MotionEvent e) {
			if ( galleryExListener != null ) {
				galleryExListener.onClick(e);
			}
		}
		
		@Override
		public void onDoubleTap(MotionEvent e) {

		}

		@Override
		public void beginLoadImage() {
			// Depends on buildProgressDialog having already run in the constructor.
			progressDialog.show();
		}

		@Override
		public void endLoadImage() {
			progressDialog.dismiss();
			invalidate();
		}

		@Override
		public void beginAnimation() {
			// Both the start and the end of a scale animation request a layout pass that bypasses
			// the image-loading check in onLayout.
			updateLayout();
		}

		@Override
		public void endAnimation() {
			updateLayout();
		}
	});
	
	/**
	 * True from the first finger down until a second finger lands; onFling pages only while it is
	 * true, so a pinch never turns into a page change.
	 */
	private boolean isOnePointEvented = false;
	private String boardId = null;
	private String cursor = null;
	/**
	 * If the context is an ArtistBaseActivity, this listener also drives that activity's progress
	 * indicator during paging.
	 */
	private AddMoreImageListener addMoreImageListener = new AddMoreImageListener(getContext());
	
	/**
	 * onFling ignores any fling whose horizontal speed is at or below this value.
	 */
	private static final float MIN_FLING_VELOCITY = 100; //pixel per seconds
	
	public GalleryEx(Context context) {
		this(context, null);
	}

	public GalleryEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		// Initial galley setting
		setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setAdapter(adapter);
		setOnItemSelectedListener(this);
		
		// Converts the dp spacing to pixels; the int cast truncates, so 30 dp at density 1.5 gives
		// 45 px.
		setSpacing((int)(IMAGE_SPACING * ArtistApplication.getInstance().getDensity()));
		setAnimationDuration(TRANSLATE_ANIMATION_DURATION);
		setUnselectedAlpha(UNSELECTED_ALPHA);
		
		// Disable sound and haptic feedback option
		setSoundEffectsEnabled(false);
		setHapticFeedbackEnabled(false);
		
		// With this off, onItemSelected (and therefore onChanged) fires once the fling settles,
		// not for every item passed.
		setCallbackDuringFling(false);
		
		buildProgressDialog();
	}
	
	private void buildProgressDialog() {
		progressDialog = new Dialog(getContext());
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window window = progressDialog.getWindow();
		// Not-touch-modal lets touches outside the spinner reach the gallery behind it. Clearing
		// the dim flag and using a transparent background leaves only the small spinner visible.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		
		ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressDialog.addContentView(progress, lp);
	}

	public void setGalleryExListener(GalleryExListener galleryExListener) {
		this.galleryExListener = galleryExListener;
	}
	
	private void updateLayout() {
		// Forces the next onLayout to call super even if an image is still loading.
		calcLayoutOnce = true;
		requestLayout();
	}
	
	/**
	 * Sets the same flag as updateLayout but does not request a layout; it relies on the layout
	 * pass that follows the configuration change.
	 */
	public void callOnConfigurationChanged(Configuration newConfig) {
		calcLayoutOnce = true;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The adapter gets the current view size on every pass, including passes where
		// super.onLayout is skipped.
		adapter.setImageLayout(right - left, bottom - top);
		
		// 이미지 로딩 중에는 Layout 업데이트를 수행하지 않음.
		if ( true == calcLayoutOnce || false == adapter.isImageLoading() ) {
			// Consuming the flag means further passes during loading are skipped until
			// updateLayout or callOnConfigurationChanged sets it again.
			calcLayoutOnce = false;
			
			super.onLayout(changed, left, top, right, bottom);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Assumes every view the adapter returns is a TouchImageView.
        currentImage = (TouchImageView)view;
        if ( galleryExListener != null ) {
        	galleryExListener.onChanged(position);
        }
    }
    
	/**
	 * {@link AdapterView.OnItemSelectedListener}
	 */
    public void onNothingSelected(AdapterView<?> parent) {
        currentImage = null;
    }
    
    /**
     * 화면에 올라와 있는 View로 터치 이벤트 전달.
     * @param MotionEvent event
     * @return boolean isUpdate
     */
    private boolean relayTouchEvent(MotionEvent event) {
		boolean isUpdate = false;
    	if ( currentImage != null ) {
    		// callOnTouch reports whether the image consumed the event. When it did, control of
    		// the gesture returns to the image and the gallery is redrawn.
    		isUpdate = currentImage.callOnTouch(event);
    		if ( true == isUpdate ) {
    			isGalleryMessage = false;
    			invalidate();
    		}
    	}
    	return isUpdate;
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		// Masking strips the pointer index, so ACTION_POINTER_DOWN matches whichever finger caused
		// it.
		int maskedEvent = event.getAction() & MotionEvent.ACTION_MASK;
		
		// Unless the Gallery already owns this gesture, the image gets the event first; a consumed
		// event never reaches the Gallery.
		if ( false == isGalleryMessage ) {
			// Image scale 중에는 전달받은 이벤트를 우선 해당 Image로 전달한다.
			boolean isRelayTouchEvent = relayTouchEvent(event);
			if ( true == isRelayTouchEvent ) {
				return ret;
			}
		}
		
		switch ( maskedEvent ) {
			case MotionEvent.ACTION_DOWN : 
				// The down event is swallowed; the Gallery gets its down later, when the first
				// unconsumed move is rewritten as ACTION_DOWN.
				isOnePointEvented = true;
				return ret;
				
			case MotionEvent.ACTION_POINTER_DOWN : 
				// 손가락 1개로 Gallery 동작 때만 접근.
				isOnePointEvented = false;
				// If a second finger lands while the Gallery is scrolling, control returns to the
				// image and the event is relayed to it so a pinch can start. The same event object
				// is then rewritten to ACTION_UP so the Gallery ends its scroll.
				if ( true == isGalleryMessage ) {
					isGalleryMessage = false;
					relayTouchEvent(event);
					event.setAction(MotionEvent.ACTION_UP);
					return super.onTouchEvent(event);
				}
				break;
				
			case MotionEvent.ACTION_UP : 
			case MotionEvent.ACTION_CANCEL : 
				// The gesture is over, so the next gesture starts with the image again.
				isGalleryMessage = false;
				break;
				
			case MotionEvent.ACTION_MOVE : 
				if ( false == isGalleryMessage ) {
					// The Gallery never saw the original down, so this move is turned into
					// ACTION_DOWN to start its scroll from the current point.
					isGalleryMessage = true; 
					event.setAction(MotionEvent.ACTION_DOWN);
				}
				
				/*
				 * Gallery 좌우 이동 하는 문제 
				 * 이미지 이동 상태에서 가이드 이미지 이상(?) 넘어가면
				 * 좌로 이동이면 현 이미지 RIGHT 상태로 현이미지 TOUCH로, 그러나 우로 이동이면 RIGHT 됨
				 * 1) 좌로 이동이미지 RIGHT -> 현이미지 LEFT -> 현이미지 DOWN -> 현이미지 UP 해서 현재 상태로(CANCEL)
				 */
				float currentX = event.getX();
				// Negative means the finger moved left since the last recorded move; for example,
				// previousX 300 and currentX 290 give -10.
				float direction = currentX - previousX;
				
				// On a zoomed image, a change in drag direction hands control back to the image.
				// The image is replayed a down at this point so it restarts its own pan, and the
				// Gallery gets an up so it stops scrolling. These early returns skip the previousX
				// update.
				if ( null != currentImage && true == currentImage.isScaled() ) {
					if ( 0 > direction ) { // 좌로 이동
						if ( true != prevDragToLeft ) { // 좌(우로 이동)-> 좌(좌로 이동)
							prevDragToLeft = true;

							isGalleryMessage = false;
							event.setAction(MotionEvent.ACTION_DOWN);
							relayTouchEvent(event);
							
							event.setAction(MotionEvent.ACTION_UP);
							return super.onTouchEvent(event);
						}
					} else if ( 0 < direction ) { // 우로 이동
						if ( true == prevDragToLeft ) { // 좌(좌로 이동)-> 좌(우로 이동)
							prevDragToLeft = false;

							isGalleryMessage = false;
							event.setAction(MotionEvent.ACTION_DOWN);
							relayTouchEvent(event);
							
							event.setAction(MotionEvent.ACTION_UP);
							return super.onTouchEvent(event);
						}
					}
				}
				// Reached only when no reversal returned early, so after a reversal the next move
				// is still compared with the older X.
				previousX = currentX;
				break;
		}
		
		// Every event not handled above, including a move rewritten as down, goes to the Gallery's
		// own scrolling.
		ret = super.onTouchEvent(event);
		return ret;
	}

	
    /**
     * {@inheritDoc}
     */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Requires a one-finger gesture and a horizontal speed above 100 px/s; velocityX of -850
		// passes. The direction comes from the start and end X: a positive value steps to the
		// previous item, a negative one to the next. super.onFling is never called and true is
		// always returned, so the Gallery's built-in fling scroll is replaced by this one-item
		// step.
		if ( true == isOnePointEvented && MIN_FLING_VELOCITY < Math.abs(velocityX) ) {
			// 체크할 것 : 손가락 한개인 이벤트가 들어오고 OnFling이 수행되었는가의 체크.
			float direction = e2.getX() - e1.getX();
			if ( 0 < direction ) { // 왼쪽에서 오른쪽으로 이동.
				flingSelection(getSelectedItemPosition() - 1);
			} else if ( direction < 0 ) { // 오른쪽에서 왼쪽으로 이동
				flingSelection(getSelectedItemPosition() + 1);
			}
		}
		return true;
	}
	
	public void flingSelection(int selection) {
		int currentSelection = getSelectedItemPosition();
		// Skips the current position and negative positions.
		if ( currentSelection != selection &&
				0 <= selection && getAdapter().getCount() >= selection ) {
			// 1) 1개 이상 움직일 경우
			// 2) 정순, 역순 액자로 이동하면서 Flicking 할 경우
			// 1) 1개 이므로 KeyEvent를 발생시켜 부드럽게 전환시킨다.
			int val = currentSelection- selection;
			// A distance of one uses the Gallery's D-pad key handling for a smooth, single-step
			// transition. From 4 to 3, val is 1, which sends DPAD_LEFT; from 4 to 5, val is -1,
			// which sends DPAD_RIGHT. Any larger jump uses an animated setSelection.
			if ( 1 == Math.abs(val) ) {
				if ( 0 < val ) { // 좌 이동.
					super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
				} else if ( 0 > val ) { // 우 이동.
					super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				}
			} else {
				setSelection(selection, true);
			}
		}
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if ( adapter != null ) {
			count = adapter.getCount();
		}
		return count;
	}
	
	/**
	 * Replaces the adapter's photo list, then jumps to selectedPosition without animation.
	 */
	public void setPhotoItems(List<PhotoItems> photoItems, int selectedPosition) {
		if ( adapter != null ) {
			adapter.setPhotoItems(photoItems);
			setSelection(selectedPosition);
		}
	}
	
	public void setThumbnailMedia( List<ThumbnailMedia> obsItems, int selectedPosition ) {
		if ( adapter != null ) {
			adapter.setThumbnailMedia(obsItems);
			setSelection(selectedPosition);
		}
	}

	public ImageView getCurrentImageView() {
		return currentImage;
	}

	/**
	 * useOrigin picks the full main URL instead of the low-resolution one. Returns null when the
	 * adapter gives no item for the selected position.
	 */
	public String getCurrentMainImageUrl( boolean useOrigin ) { 
    	String mainImageUrl = null;
    	final int position = getSelectedItemPosition();
    	GalleryAdapter.ImageData imageData = adapter.getItem(position);
    	if(imageData != null){
			if ( true == useOrigin ) {
				mainImageUrl = imageData.getMainImageUrl();
			} else {
				mainImageUrl = imageData.getLowMainImageUrl();
			}  
    	}
    	
    	return mainImageUrl;
	}

	public String getCurrentCachedImageUrl() { 
    	String mainImageUrl = null;
    	GalleryAdapter.ImageData imageData = adapter.getItem(getSelectedItemPosition());
    	if (imageData != null) {
    		mainImageUrl = imageData.getCachedImageUrl();
    	}
    	
    	return mainImageUrl;
	}

	public String getCurrentPreloadImageUrl() {
		String preloadImageUrl = null;
		GalleryAdapter.ImageData imageData = adapter.getItem(getSelectedItemPosition());
    	if (imageData != null) {
    		preloadImageUrl = imageData.getPreloadImageUrl(); 
    	}
    	
    	return preloadImageUrl;				
	}
	
	/**
	 * Stores the board and starting cursor that addMoreImage sends. After each fetch, the
	 * listener's setCursor replaces the cursor.
	 */
	public void setMoreImageInfo(String boardId, String cursor) {
		this.boardId = boardId;
		this.cursor = cursor;
	}
	
	
	public String getCursor() {
		return cursor;
	}

	public interface AddMoreImageResultListener {
		void result(List<?> items);
	}

	/**
	 * One listener instance is shared by all calls, so only the most recently supplied result
	 * listener is notified.
	 */
	public void addMoreImage(AddMoreImageResultListener addMoreImageResultListener) {
		addMoreImageListener.setAddMoreImageResultListener(addMoreImageResultListener);
		GalleryUtil.addMoreImage(getContext(), boardId, cursor, addMoreImageListener);
	}
	
	/**
	 * Bridges GalleryUtil's paging callbacks to this gallery: it drives the activity's progress
	 * state, stores the next cursor, appends items and reports them.
	 */
	private class AddMoreImageListener implements GalleryUtil.MoreImageListener {
		ArtistBaseActivity activity = null;
		AddMoreImageResultListener addMoreImageResultListener = null;
		public AddMoreImageListener(Context context) {
			// For any other context, activity stays null and the progress calls are skipped.
			if ( context instanceof ArtistBaseActivity ) {
				activity = (ArtistBaseActivity) context;
			}
		}
		
		public void setAddMoreImageResultListener(AddMoreImageResultListener addMoreImageResultListener) {
			this.addMoreImageResultListener = addMoreImageResultListener;
		}
		
		@Override
		public void preMore() {
			if ( activity != null ) {
				activity.showProgressState();
			}
		}

		@Override
		public void postMore() {
			if ( activity != null ) {
				activity.hideProgressState();
			}
			// Requests a layout that bypasses the image-loading check, so the new items can be
			// laid out.
			updateLayout();
		}

		@Override
		public void setCursor(String cursor) {
			// Writes the outer cursor, so the next addMoreImage continues from the following page.
			GalleryEx.this.cursor = cursor;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void addItem(List<?> itemList) {
			// Only the first element's type is checked. Lists that are not PhotoItems, and null or
			// empty lists, are not added but are still passed to the result listener.
			if ( itemList != null && itemList.size() > 0 ) {
				Object obj = itemList.get(0);
				if (obj instanceof PhotoItems) {
					adapter.addPhotoItems((List<PhotoItems>) itemList);
				}
			}
			if ( addMoreImageResultListener != null )
				addMoreImageResultListener.result(itemList);
		}
	}
}

/*
 * A horizontally swiping image carousel that shows one board's latest images and advances on its
 * own every five seconds. The image URL list is cached on disk as a RollingImage per locale.
 * update() loads it, hands it to MainAdapter only once every image is downloaded, then compares
 * the board's last-modified time from BoardStatusService to refetch posts through MainHandler.
 * MainAdapter pads the list with the last image in front and the first at the end. onScroll and
 * flingSelection jump between those copies and the real images, so the sequence wraps. A single
 * tap opens the popup menu activity.
 */
package jp.quatenex.android.artist.ygfamily.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.BoardStatusService;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.common.ServerApiUtil;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.Utility;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.main.animation.RollingImage;
import jp.quatenex.android.artist.ygfamily.model.Boards;
import jp.quatenex.android.artist.ygfamily.model.SimpleBoard;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.model.mix.MixPosts;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;

public class MainGallery extends Gallery implements View.OnTouchListener {

	private static final String TAG = "MainGallery";

	/**
	 * Filled from the "mainAnimation" API entry in initialize(); it picks the board whose posts
	 * are fetched and whose last-modified time is compared.
	 */
	private String boardId = "";
	private GestureDetector gestureDetector;
	private RollingImage imageContainer = null;		
	private final MainAdapter adapter = new MainAdapter();
	private final boolean circularMode = true;
	/**
	 * Position selected when the current touch or programmatic step began, or -1 once a wrap jump
	 * has been made, so onScroll jumps at most once per gesture.
	 */
	private int circularBeginPos = -1;
	private AutoCircularOperator autoCircular = new AutoCircularOperator();
	
	public MainGallery(Context context) {
		this(context, null);
	}
	
	public MainGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * adapter is still null while the Gallery constructor runs, because field initializers only
	 * run after super() returns, so a call from there gets 0.
	 */
	@Override
	public int getCount() {
		int result = 0;
		if( null != adapter ) {
			result = adapter.getCount();
		}
		return result;
	}
	
	public MainGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		setOnTouchListener(this);
		setCallbackDuringFling(false);	
		setAdapter(adapter);
		// Only onSingleTapUp acts; every other callback returns false or does nothing, so
		// scrolling stays with the Gallery.
		gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Activity activity = (Activity) getContext();
				Class<?> popupMenu = ArtistApplication.getInstance().getNavigatorClass("popupmenu");
				if( null != popupMenu ) {
					Intent intent = new Intent(MainGallery.this.getContext(), popupMenu);
					intent.putExtra("fromActivity", ArtistApplication.getInstance().getNavigatorClass("main").getSimpleName());
					EventCollector.click(ArtistSession.getInstance(MainGallery.this.getContext()),
							new ArtistEvent("top", "menu"));					
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.popupmenu_anim_in, 0);
				}
				
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
		
		boardId = ArtistApplication.getInstance().getAPI("mainAnimation");		
	}	
	
	/**
	 * Keeps a self-rescheduling runnable on a Handler, advancing one item per period until
	 * stopped; touches pause it and releasing restarts the full delay.
	 */
	private class AutoCircularOperator {
		private final long AUTO_CIRCULAR_PERIOD = 5000;
		private final Handler autoCircularHandler = new Handler();
		private final Runnable autoCircularRunnable = new Runnable() {			
			@Override
			public void run() {				
				// Each step calls flingSelection and then posts the next step, so the chain
				// continues until stopAutoCircular removes it.
				flingSelection(getSelectedItemPosition() + 1);
				playAutoCircular();
			}
		};

		public boolean relayOnTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				stopAutoCircular();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				playAutoCircular();
				break;
			}
			// Returns false so the touch still reaches the Gallery.
			return false;
		}

		public void stopAutoCircular() {
			autoCircularHandler.removeCallbacks(autoCircularRunnable);
		}

		public void playAutoCircular() {
			// Removing first keeps at most one step pending, so repeated resumes or touch-ups
			// never stack timers.
			stopAutoCircular();
			autoCircularHandler.postDelayed(autoCircularRunnable, AUTO_CIRCULAR_PERIOD);
		}
	}

	/**
	 * The hosting activity has to call these from its own resume and pause so the timer runs only
	 * while visible.
	 */
	public void callOnResume() {
		autoCircular.playAutoCircular();
	}
	
	public void callOnPause() {
		autoCircular.stopAutoCircular();	
	}

	public void update() {
		loadContainer();
	}
	
	private String getContainerPath() {
		// The locale is appended to the file name, so each locale keeps a separate cache.
		String file = StringUtility.appendLocale("MainGallery");
		return Utility.getSafetyStoragePath(getContext(), false) + file;
	}
	
	private void loadContainer() {		
		String path = getContainerPath();	
		
		Object instance = Utility.loadObject(path);
		if (null != instance && instance instanceof RollingImage) {
			imageContainer = (RollingImage) instance;
			boolean completed = true;
			ImageProviderEx ipe = ImageProviderEx.getInstance();
			for (String url : imageContainer.getImageList()) {
				// A URL with no downloaded path is queued for download, and the adapter keeps its
				// placeholder until a later update() finds every image stored.
				if( null == ipe.getDownloadedPath(url)) {
					ipe.getImage(url, null); // request to download
					completed = false;
				}
			}
			
			if (true == completed) {
				adapter.setItems(imageContainer.getImageList()); // all images are stored and available
			}
			
			// Even with a complete cache, the board's last-modified time is still checked so newer
			// posts replace the cached list.
			BoardStatusService.getInstance().getBoardsLastModifiedTime(checkNewData);
		} else {
			imageContainer = new RollingImage();
			requestData();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {			
		case MotionEvent.ACTION_DOWN:
			circularBeginPos = getSelectedItemPosition();
			break;
		}
		autoCircular.relayOnTouch(v, event);						
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {		
		boolean ret = super.onScroll(e1, e2, distanceX, distanceY);
		
		if (true == circularMode) {
			// Wraps only when the touch started on a padding copy. Example: images A,B,C become
			// C,A,B,C,A (count 5, endPos 4). Starting on 0 and scrolling with negative distance
			// jumps to 3, the real C. Starting on 4 with positive distance jumps to 1, the real A.
			// Resetting to -1 stops further jumps in the same gesture.
			if (-1 != circularBeginPos && 1 < getCount() ) {
				final int endPos = getCount() - 1;										

				if (0.0f > distanceX) { // right to left <<<<
					if (0 == circularBeginPos) {
						setSelection(endPos - 1);
						circularBeginPos = -1;
					}
				} else if (0.0f < distanceX) { // left to right >>>>
					if (endPos == circularBeginPos) {
						setSelection(1);
						circularBeginPos = -1;
					}
				}														
			}
		}
		
		return ret;
	}
	
	private void saveContainer() {
		String path = getContainerPath();
		Utility.saveObject(path, imageContainer);		
	}
	
	public void requestData() {

		String url = ServerApiUtil.getPostsUrl(boardId, "0", 5);
		NetworkThread request = new NetworkThread(new MainHandler(getContext()), MixPosts.class, url);
		request.setBoardId(boardId);
		request.setCacheOption(0);
		NetworkThreadPoolExecutor.runTask(request);
	}
	
	/**
	 * Adjacent targets are reached by feeding onScroll a direction hint to trigger any wrap, then
	 * posting a D-pad key to the superclass so the Gallery animates one step. Example from
	 * auto-advance at 4 toward 5: the hint jumps to 1, then DPAD_RIGHT moves to 2. Other distances
	 * use an animated setSelection.
	 */
	public void flingSelection(final int position) {
		final int curPosition = getSelectedItemPosition(); 
		if (curPosition != position) {												
			int move = curPosition - position;
			if (1 == Math.abs(move)) {
				circularBeginPos = curPosition;
												
				if (move > 0) {
					onScroll(null, null, -10.0f, 0.0f); // this value is a hint for onScroll method. -> direction of scroll -> self scrolling
					post(new Runnable() {										
						@Override
						public void run() {
							onScroll(null, null, -10.0f, 0.0f);															
							MainGallery.super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
						}												
					});
				} else if (move < 0) {
					onScroll(null, null, 10.0f, 0.0f);
					post(new Runnable() {
						@Override
						public void run() {
							onScroll(null, null, 10.0f, 0.0f);								
							MainGallery.super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
						}												
					});
				}
				
			} else {										
				setSelection(position, true);
			}
		}						
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event before the Gallery, so taps are recognised even when the
		// Gallery consumes the event.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}	
		
	private NetworkHandler checkNewData = new NetworkHandler(getContext()) {

		@Override
		public void postHandleMessage() {
		}


		@Override
		public void handleMessageForSuccess(Message msg) {
			Boards boards = (Boards) msg.obj;
			if ( null != boards ) {
				// The container is reread from disk, and an empty one is created if nothing is
				// stored, so the time comparison below uses the saved state.
				imageContainer = (RollingImage) Utility.loadObject(getContainerPath());
				if ( null == imageContainer) { // invalid rolling image container
					imageContainer = new RollingImage();
				}
				
				long lastModifiedTime = 0;
				
				// If boardId is not in the list, lastModifiedTime stays 0 and no refetch happens
				// unless the stored time is below 0.
				for (SimpleBoard b : boards.getResult().getItems() ) { // lookup server board list
					if (b.getId().equals(boardId)) { // get rolling board last modified time
						lastModifiedTime = b.getLastModified();
						break;
					}
				}
				
				if (lastModifiedTime > imageContainer.getLastModifiedTime()) {
					// The new time is saved to disk only when MainHandler finds images and calls
					// saveContainer.
					imageContainer.setLastModifiedTime(lastModifiedTime);
					requestData();
				}
			}
		}		
	};

	private class MainHandler extends NetworkHandler {

		public MainHandler(Context context) {
			super(context);
		}

		@Override
		public void postHandleMessage() {
		}

		@Override
		public void handleMessageForSuccess(Message msg) {

			if ( null != msg.obj ) {

				List<String> imageUrls = new ArrayList<String>();
				MixPosts mixPosts = (MixPosts) msg.obj;									
				List<MixItems> items = mixPosts.getResult().getItems();
				for (MixItems item : items) {
					for (ThumbnailMedia thumbnailMedia : item.getMedias()) {
						// Only media of type "I" are taken. Media where isObsMedia() is true get a
						// proxy URL sized to the screen width, e.g. width 720 gives "r.720x0". All
						// others use getMigUrl().
						if ("I".equals(thumbnailMedia.getType())) {

							String imageUrl;
							if( thumbnailMedia.isObsMedia() ) {
								int width = ArtistApplication.getInstance().getWidth();
								imageUrl = thumbnailMedia.getThumbnailProxyUrl("r." + width + "x0");
							} else {
								imageUrl = thumbnailMedia.getMigUrl();
							}
							if( null != imageUrl ) {
								imageUrls.add(imageUrl);
							}
						}
					}

					// stop at the first post that has images
					if(0 < imageUrls.size() ) {
						break;
					}
				}				

				final int size = imageUrls.size();							
				// When no image was found, the cached list and file are left untouched.
				if (0 < size) {
					// The container's own list is cleared and refilled before being saved, so the
					// saved file holds exactly the new URLs.
					List<String> container = imageContainer.getImageList();
					container.clear();
					container.addAll(imageUrls);							
					saveContainer();
					// pre-load the new images
					ImageProviderEx ipe = ImageProviderEx.getInstance();
					for (int i = 0; i < size; i++) {
						ipe.getImage(imageUrls.get(i), null);
					}
				}
			}

		}

	}
	
	/**
	 * Serves the padded URL list with just two ImageViews, chosen by position parity so
	 * neighbouring items never share one; convertView is ignored.
	 */
	private class MainAdapter extends BaseAdapter {

		private ImageView even = null;
		private ImageView odd = null;
		int width = ArtistApplication.getInstance().getWidth();
		int height = ArtistApplication.getInstance().getHeight(true);
		private List<String> items = null;

		public MainAdapter() {
			even = new ImageView(getContext());
			even.setLayoutParams(new LayoutParams(width, height));

			odd = new ImageView(getContext() );
			odd.setLayoutParams(new LayoutParams(width, height));

			setDefaultData();
		}

		public void setItems(final List<String> imageUrls) {

			if (null != imageUrls && 1 <= imageUrls.size()) {
				setInputData(imageUrls);
			} else {
				setDefaultData();
			}

			notifyDataSetChanged();
		}

		private void setDefaultData() {
			items = new ArrayList<String>();
			// The single empty entry makes getView show the main_bg placeholder.
			items.add(""); // default has empty string
		}

		private void setInputData(List<String> imageUrls) {
			boolean firstTime = false;
			// A one-entry list is taken as the placeholder, so after it the selection moves to 1,
			// the first real image past the front padding.
			if (null == items || 1 == items.size()) {
				firstTime = true;
			}

			// The adapter keeps the caller's list and makeCircularItems adds the padding to that
			// same list.
			items = imageUrls;

			if (true == circularMode) {
				makeCircularItems();
			}

			if (true == firstTime) {
				setSelection(1);	
			}
		}

		// wraps the list with the last image in front and the first image at the end
		private void makeCircularItems() {
			// Example: a single image A gives A,A,A; an empty list is left empty.
			int size = items.size();
			if (0 < size) {
				String beginImage = items.get(0);
				String endImage = items.get(size - 1);
				items.add(0, endImage);
				items.add(beginImage);
			}
		}

		@Override
		public int getCount() {
			return (null == items) ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			Object o = null;

			// Positions past the end give null, which getView treats like the placeholder.
			if (null != items && position < items.size()) {
				o = items.get(position);
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view ;
			
			if(0 == position % 2) {
				view = even;
			} else {
				view = odd;
			}
			
			final String url = (String) MainAdapter.this.getItem(position);

			if ( null != url && !"".equals(url) ) {
				ImageProviderEx.getInstance().getImage(url,
						(ImageView) view, new ImageProviderEx.OnImageLoadListener() {
					@Override
					public boolean onPreImageLoad(String url, ImageView iv, String path) {
						return true;
					}
					@Override
					public void onPostImageLoad(String url, ImageView iv, String path) {
					}

					@Override
					public void onImageLoaded(boolean success, String url, ImageView iv, String path) {
						// Once loaded, the image is fitted to the adapter's width and aligned to
						// the top.
						ImageUtil.setScaleTypeEx(ImageUtil.ScaleTypeEx.FITX_ALIGNTOP, iv, width, height);
					}
				} );
			} else {
				((ImageView)view).setImageResource(R.drawable.main_bg);
				ImageUtil.setScaleTypeEx(ImageUtil.ScaleTypeEx.FITX_ALIGNTOP, (ImageView)view, width, height);				
			}								

			return view;
		}

	}

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
    		float velocityY) {
        // Returning true without calling super skips the Gallery's own fling handling.
        return true;
    }
    
}

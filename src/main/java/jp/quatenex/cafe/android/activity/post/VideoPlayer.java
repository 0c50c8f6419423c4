/*
 * Plays one video, either a local URI or a streaming URL, through MangoPlayerLib on a SurfaceView,
 * with an overlay of spinner, replay frame and play button over it. onCreate reads the intent
 * extras, picks the mode and wires the views. Each time the surface is created, playVideo builds a
 * fresh player with listeners and a cookie header, sets the data source and calls prepareAsync,
 * and onPrepared starts playback. Player callbacks and the MediaController's control object move
 * the shared status field, and setStatus redraws the overlay from it. The player is released on
 * pause, on destroy and on back, and size callbacks refit the surface to the display.
 */
package jp.quatenex.cafe.android.activity.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;

import java.io.IOException;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.helper.AlertHelper;
import jp.quatenex.cafe.android.util.Logger;

import net.dreamtobe.app.media.MangoPlayerLib;
import net.dreamtobe.common.log.DtbLog;

/**
 * Implements SurfaceHolder.Callback because the player needs the holder as its display, so
 * playback waits for surfaceCreated.
 */
public class VideoPlayer extends Activity implements SurfaceHolder.Callback {
	private final static String TAG = "VideoPlayer";
	/**
	 * Null whenever no player exists: releasePlayer nulls it and initMediaPlayer creates one only
	 * when it is null.
	 */
	private MangoPlayerLib mediaPlayer = null;
	private SurfaceHolder mediaHolder;
	private SurfaceView mediaView;
	/**
	 * Both stay 0 until onVideoSizeChanged reports real dimensions, and surfaceChanged checks for
	 * that before resizing.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	private String cookieStr;
	private String localUri;
    private String downloadUrl; // streaming download url
	private String playUrl;
	/**
	 * True from initMediaPlayer until releasePlayer, and returned by canPause and both canSeek
	 * methods, so the controller offers these only while a player has been set up.
	 */
	private boolean m_bIsVCR = false;
	private Handler handler = new Handler();
	private MediaController mediaController;

	private ProgressBar progressBar;
	private ImageView playBtn;
	private View replayFrame;

    /**
     * Read only inside debug-only timing logs.
     */
    private long startElapsedTime;
    private long endElapsedTime;
    
    // 각 dpi 별 status bar 높이
    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
    
    /**
     * Intent extra keys: localUri selects local playback, downloadUrl is the stream source, and
     * cookie is sent as a Cookie header.
     */
    public static final String INTENT_EXTRA_COOKIE = "cookie";
    public static final String INTENT_EXTRA_LOCAL_URI = "localUri";
    public static final String INTENT_EXTRA_DOWNLOAD_URL = "downloadUrl";
	
	/**
	 * onCreate sets only LOCAL or STREAMING; CHANGED_LOCAL is checked only in replay.
	 */
	private enum MODE {
		STREAMING, CHANGED_LOCAL, LOCAL;
	}
	
	private enum STATUS {
		IDLE, BUFFERFING, PLAYING, PAUSE, STOP, COMPLETE, CLSOE;
	}
	
	/**
	 * Decides which overlay is shown and which controller and disconnect calls reach the player.
	 */
	private STATUS status;
	private MODE mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		
		if (AppConfig.isDebug()) {
            // log category mask
            DtbLog.cLogInit(31);
		}
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 화면 켜짐 유지

		// The intent must carry extras, because parseIntent calls getString on getExtras directly.
		parseIntent(getIntent());
		// When both a local URI and a download URL are given, the local URI wins.
		if(localUri != null) {
			playUrl = localUri;
			setMode(MODE.LOCAL);
		} else {
				setMode(MODE.STREAMING);
		}
		
		mediaView = (SurfaceView) findViewById(R.id.video);
		mediaView.setOnClickListener(surfaceClickListener);
		replayFrame = findViewById(R.id.replay_frame);
		progressBar = (ProgressBar) findViewById(R.id.videoplayer_progress);
		playBtn = (ImageView) findViewById(R.id.videoplayer_play_btn);
		
		// Shows the spinner straight away, since playback cannot start until the surface exists.
		setStatus(STATUS.BUFFERFING);
		
		mediaHolder = mediaView.getHolder();
		mediaHolder.addCallback(this);
		// Older Android versions need this type for surfaces drawn into by a media player; newer
		// ones ignore it.
		mediaHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mediaHolder.setKeepScreenOn(true);
		
		mediaController = new MediaController(this);
		// The controller talks to the control object below rather than to the player, so its calls
		// pass the status checks there.
		mediaController.setMediaPlayer(controller);
		final ViewGroup view = (ViewGroup)getWindow().getDecorView();
		// Anchored to the decor view's first child so the controls sit over the whole window.
		mediaController.setAnchorView(view.getChildAt(0));
		
	}
	
	@Override
	protected void onDestroy() {
		Logger.d("onDestroy");
		releasePlayer();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		Logger.d("Video Player onPause");
		// Stops only an actively playing player; the STOP status brings up the replay frame before
		// the player is released.
		if (status == STATUS.PLAYING && mediaPlayer != null) {
			mediaPlayer.stop();
			setStatus(STATUS.STOP);
		}
		releasePlayer();
		super.onPause();
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.d("**** surfaceCreated called");
		setStatus(STATUS.BUFFERFING);
		// Streaming first copies downloadUrl into playUrl; local mode already set playUrl in
		// onCreate.
		if (mode == MODE.STREAMING) {
			Logger.d("REQUESTT RTS URL");
			startStreaming();
		} else {
			playVideo();
		}
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.d("**** surfaceChanged called: width = " + width + " height = " + height);
		// Skipped until real dimensions are known, because changeLayoutSize divides by videoWidth
		// and videoHeight.
		if (videoWidth > 0 && videoHeight > 0) {
			changeLayoutSize();
		}
	}
	

	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.d("**** surfaceDestroyed called");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Logger.d("BACK KEY PRESSED");
			closeVideoPlayer();
			return true;
		}
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d("onConfigurationChanged:" + newConfig.orientation);
		// Refits the surface to the display's new width and height after a rotation.
		changeLayoutSize();
		super.onConfigurationChanged(newConfig);
	}
	
	private void parseIntent(Intent intent) {
		cookieStr = intent.getExtras().getString(INTENT_EXTRA_COOKIE);
		localUri = intent.getExtras().getString(INTENT_EXTRA_LOCAL_URI);
		downloadUrl = intent.getExtras().getString(INTENT_EXTRA_DOWNLOAD_URL);
	}
	
	private void setMode(MODE mode) {
		Logger.d("MODE : " + mode);
		this.mode = mode;
	}
	
	/**
	 * Can be called again with no player: it then only hides the controller and clears m_bIsVCR.
	 */
	private void releasePlayer() {
		Logger.d("MediaPlayer Release!!!");
		m_bIsVCR = false;
		if (mediaController != null && mediaController.isShowing()) {
			mediaController.hide();
		}
		if (mediaPlayer != null) {
			// Listeners are detached first so no callback reaches this activity once the player is
			// dropped.
			mediaPlayer.setOnErrorListener(null);
			mediaPlayer.setOnBufferingUpdateListener(null);
			mediaPlayer.setOnPreparedListener(null);
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.setOnInfoListener(null);
			mediaPlayer.setOnMangoRelayServerDisconnectListener(null);
			mediaPlayer.setOnVideoSizeChangedListener(null);
			// F-05D에서는 release 하지 않음
			if (Build.MODEL.equals("F-05D")) {
				Log.d(TAG, "NOT release mangoplayer : "
					+ Build.MODEL + "-" + Build.MANUFACTURER);
			} else {
				Log.d(TAG, "release mangoplayer : "
					+ Build.MODEL + "-" + Build.MANUFACTURER);
				mediaPlayer.release();
			}
			// Nulling it makes the next initMediaPlayer build a new player.
			mediaPlayer = null;
		}
	}
	
	private void startStreaming() {
		playUrl = downloadUrl;
		playVideo();
	}
	
	/**
	 * Creates and wires a player only if none exists, but sets the cookie header on every call;
	 * for example cookieStr "sid=1" gives "Cookie: sid=1;".
	 */
	private void initMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MangoPlayerLib();
			mediaPlayer.setDisplay(mediaHolder);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferUpdateListner);
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnCompletionListener(completeListener);
			mediaPlayer.setOnInfoListener(infoListener);
			mediaPlayer.setOnMangoRelayServerDisconnectListener(disconnectListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
			mediaPlayer.setTCPStreaming(true);
		}			
		StringBuilder cookie = new StringBuilder();
		cookie.append("Cookie: ");
		cookie.append(cookieStr);
		cookie.append(";");
		mediaPlayer.setCookieHeader(cookie.toString());
		m_bIsVCR = true;
	}
	
	/**
	 * Always starts from a fresh player, so listeners and the display surface are bound anew;
	 * playback itself begins later in preparedListener.
	 */
	private void playVideo() {
		if(mediaPlayer != null) {
			releasePlayer();
		}
	
		initMediaPlayer();
		startMediaPlayer();
        if (AppConfig.isDebug()) {
            endElapsedTime = System.currentTimeMillis();
            Logger.d("=== INIT & prepareAsync TIME : "
                    + (endElapsedTime - startElapsedTime));
            endElapsedTime = startElapsedTime;
        }
	}
	
	/**
	 * Returns true only once prepareAsync has been issued. An IllegalStateException shows the
	 * error alert and closes, while an IOException only releases the player and leaves the overlay
	 * as it was.
	 */
	private boolean startMediaPlayer() {
		boolean bResult = false;
		if (mediaPlayer != null) {
			try {
				Logger.d("Play URL:" + playUrl);
				mediaPlayer.setDataSource(VideoPlayer.this, Uri.parse(playUrl));
				mediaPlayer.prepareAsync();
                bResult = true;
			} catch (IllegalStateException e) {
				Log.e(TAG, "startMediaPlayer" + e.toString());
				showErrorAlertAndClose();
			} catch (IOException e) {
				releasePlayer();
				Log.e(TAG, "prepare IOException", e);
			}
		}
        return bResult;
	}
	
	private void closeVideoPlayer() {
		// CLSOE is set first so that showErrorAlertAndClose schedules nothing once closing has
		// begun.
		setStatus(STATUS.CLSOE);
		releasePlayer();
		finish();
	}
	
	/**
	 * Streaming and CHANGED_LOCAL rebuild the player from scratch. LOCAL reuses a kept player by
	 * preparing it again, which works because completeListener stops local players instead of
	 * resetting them. Local modes set PLAYING at once, hiding the overlay before onPrepared.
	 */
	public void replay(View view) {
		if(mode == MODE.STREAMING) {
			startStreaming();
			setStatus(STATUS.BUFFERFING);
		} else if (mode == MODE.CHANGED_LOCAL) {
			playVideo();
			setStatus(STATUS.PLAYING);
		} else {
			if(mediaPlayer != null) {
				mediaPlayer.prepareAsync();
			} else {
				playVideo();
			}
			setStatus(STATUS.PLAYING);
		}
	}
	
	private void setStatus(STATUS status) {
		// Every status change goes through here so the overlay always matches the status.
		Logger.d("prev: " + this.status + " current: " + status);
		this.status = status;
		updateView(this.status);
	}
	
	private void updateView(STATUS status) {
		// IDLE, PAUSE and CLSOE leave the views unchanged.
		switch(status) {
			case BUFFERFING:
				showBufferingProgress();
				break;
			case COMPLETE:
				showReplayFrame();
				break;			
			case STOP:
				showReplayFrame();
				break;
			case PLAYING:
				hideReplayFrame();
				break;
		}
	}
	
	private void showBufferingProgress() {
		// The replay frame doubles as the buffering overlay, showing the spinner in place of the
		// play button.
		playBtn.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		replayFrame.setVisibility(View.VISIBLE);
	}
	
	private void showReplayFrame() {
		playBtn.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		replayFrame.setVisibility(View.VISIBLE);
		if (mediaController != null && mediaController.isShowing()) {
			mediaController.hide();
		}
	}
	
	private void hideReplayFrame() {
		replayFrame.setVisibility(View.GONE);
	}
	
	/**
	 * Posts through the handler created with the activity, so the alert and the close run on that
	 * handler's thread after 100 ms.
	 */
	private void showErrorAlertAndClose() {
		if (status != STATUS.CLSOE) {
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    AlertHelper.showTemporalError();
                    closeVideoPlayer();   
                }
            }, 100);
			
		}
	}
	
	private View.OnClickListener surfaceClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The controls appear only while a player exists and is playing or paused.
			if(mediaPlayer != null && (status == STATUS.PLAYING || status == STATUS.PAUSE)) {
				if (AppConfig.isDebug()) {
					Log.d(TAG, "mediaController.show()");
				}
				mediaController.show();
			}
		}
	};

	private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (AppConfig.isDebug()) {
			    Log.d(TAG, "INFO: what:" + what + " extra:" + extra);
			}
			// Returning false marks the info event as not handled.
			return false;
		}
	};
	
	private MangoPlayerLib.OnMangoPlayerServerDisconnectListener disconnectListener = new MangoPlayerLib.OnMangoPlayerServerDisconnectListener() {
		
		public void OnMangoPlayerServerDisconnect(int onserverevent) {
            if (AppConfig.isDebug()) {
                Log.d(TAG, "SERVER DISCONNECT : arg0:" + onserverevent);
            }
			// A disconnect counts as an error only while a session is active; in IDLE, STOP,
			// COMPLETE or CLSOE it is ignored.
			switch(status) {
				case PLAYING:
				case PAUSE:
				case BUFFERFING:
					showErrorAlertAndClose();
					break;
			}
		}
	};
	
	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		
		public boolean onError(MediaPlayer mp, int what, int extra) {		
		    if (AppConfig.isDebug()) {
		        Log.d(TAG, "VIDEO PLAYER ERROR : " + what);
		    }
			// Returning true tells MediaPlayer the error was handled, so onCompletion is not also
			// called.
			mp.reset();
			showErrorAlertAndClose();
			return true;
		}
	};

	private MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {
		
		public void onCompletion(MediaPlayer mp) {
			// The status is set first so the replay frame is already showing when the player is
			// reset or stopped.
			setStatus(STATUS.COMPLETE);
			// Streaming resets, and replay rebuilds it from the URL anyway; local playback stops,
			// keeping its data source so replay can call prepareAsync again.
			if(mode == MODE.STREAMING) {
				mp.reset();
			} else {
				mp.stop();
			}
			if (mediaController != null) {
				mediaController.hide();
			}				
			
			Logger.d("VIDEO PLAY COMPLETED!!!");
		}
	};

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		
		public void onPrepared(MediaPlayer mp) {
            if (AppConfig.isDebug()) {
                endElapsedTime = System.currentTimeMillis();
                Log.d(TAG, "=== onPrepared TIME : "
                        + (endElapsedTime - startElapsedTime));
                endElapsedTime = startElapsedTime;
            }			
			// PLAYING hides the overlay before start is called.
			setStatus(STATUS.PLAYING);
			mp.start();
		}
	};
	
	/**
	 * Latest percentage from the player, returned to the controller as the buffered part of its
	 * progress bar.
	 */
	private int bufferingPercentage = 0;
	private MediaPlayer.OnBufferingUpdateListener bufferUpdateListner = new MediaPlayer.OnBufferingUpdateListener() {
		
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferingPercentage = percent;			
		}
	};
	
	private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (AppConfig.isDebug()) {
                Log.d(TAG, "video size change width: " + width + " height: "
                        + height);
            }
			videoWidth = width;
			videoHeight = height;
			changeLayoutSize();
		}
	};

	/**
	 * start and seekTo reach the player only in PAUSE or PLAYING, yet start always sets PLAYING.
	 * getDuration returns -1 when there is no player or the status is IDLE, COMPLETE or CLSOE.
	 */
	private MediaController.MediaPlayerControl controller = new MediaController.MediaPlayerControl() {
		
		public void start() {
			if(mediaPlayer != null && (status == STATUS.PAUSE || status == STATUS.PLAYING)) {
				mediaPlayer.start();
			}
			setStatus(STATUS.PLAYING);
		}
		
		public void seekTo(int pos) {
			if(mediaPlayer != null && (status == STATUS.PAUSE || status == STATUS.PLAYING)) {
				mediaPlayer.seekTo(pos);
			}
		}
		
		public void pause() {
			mediaPlayer.pause();
			setStatus(STATUS.PAUSE);
		}
		
		public boolean isPlaying() {
			return (mediaPlayer == null) ? false : mediaPlayer.isPlaying();
		}
		
		public int getDuration() {
			return (mediaPlayer != null && status != STATUS.IDLE && status != STATUS.COMPLETE && status != STATUS.CLSOE) ? mediaPlayer.getDuration() : -1;
		}
		
		public int getCurrentPosition() {
			Log.d(TAG,"MediaController::getCurrentPosition()");
			return (mediaPlayer == null) ? -1 : mediaPlayer.getCurrentPosition();
		}
		
		public int getBufferPercentage() {
			return bufferingPercentage;
		}
		
		// Seeking and pausing are allowed only while m_bIsVCR is true.
		public boolean canSeekForward() {
			return m_bIsVCR;
		}
		
		public boolean canSeekBackward() {
			return m_bIsVCR;
		}
		
		public boolean canPause() {
			return m_bIsVCR;
		}

		public int getAudioSessionId() {
			return 0;
		}
	};
    
    /**
     * Sizes the surface to fill the display along one axis while keeping the video's aspect ratio,
     * centred. Example: a 1280x720 landscape display gives widthRatio 0.5625; a 640x480 video
     * gives 0.75, which is larger, so height limits: width becomes 720/480*640 = 960 and height
     * 720.
     */
    private void changeLayoutSize() {
    	Display display = getWindowManager().getDefaultDisplay();
    	
    	// content 영역 측정
		View v = getWindow().findViewById(android.R.id.content);
		int width = v.getWidth();
		int height = v.getHeight();

		Logger.d("content width : " + width + " height : " + height +  " status : " + getStatusHeight());
    	int displayWidth = display.getWidth();
    	int displayHeight = display.getHeight();
    	int changeWidth, changeHeight;
    	
    	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mediaView.getLayoutParams(); 
        lp.gravity = Gravity.CENTER; 
        
    	// Both ratios are height divided by width; a smaller display ratio than video ratio means
    	// the video is relatively taller, so height is the limit.
    	final float widthRatio = (float) displayHeight / (float) displayWidth;
    	final float videoWidthRatio = (float) videoHeight / (float) videoWidth;
    	
    	// A landscape display with a portrait or square video always fits to height.
    	if(displayWidth > displayHeight) {
    		if(videoWidth > videoHeight) {
				if (widthRatio < videoWidthRatio) {
					changeWidth = (int) ((float) displayHeight / (float) videoHeight * (float) videoWidth);
					changeHeight = displayHeight;
				} else {
					changeWidth = displayWidth;
					changeHeight = (int) ((float) displayWidth / (float) videoWidth * (float) videoHeight);
				}
    		} else {
    			changeWidth = (int) ((float) displayHeight / (float) videoHeight * (float) videoWidth);
    			changeHeight = displayHeight;
    		}
    	} else {
    		if(videoWidth < videoHeight) {    		
    			// With a portrait display and portrait video, a display ratio above the video's
    			// means width is the limit.
    			if (widthRatio > videoWidthRatio) {
    				changeWidth = displayWidth;
    				changeHeight = (int) ((float) displayWidth / (float) videoWidth * (float) videoHeight);
    			} else {
    				changeWidth = (int) ((float) displayHeight / (float) videoHeight * (float) videoWidth);
    				changeHeight = displayHeight;
    			}
    		} else {
				// A portrait display with a landscape or square video fits to width; for example
				// 720x1280 and 640x360 give 720 by 720/640*360 = 405.
				changeWidth = displayWidth;
				changeHeight = (int) ((float) displayWidth / (float) videoWidth * (float) videoHeight);			
    		}
    	}

        if (AppConfig.isDebug()) {
            Log.d(TAG, "videoWidth:" + videoWidth + " videoHeight:" + videoHeight + " screenWidth:"
                    + displayWidth + " screenHeight:" + displayHeight);
            Log.d(TAG, "FrameLayout width:" + lp.width + " height:" + lp.height);
            Log.d(TAG, "Change Size width: " + changeWidth + " height: " + changeHeight);
        }
        
        lp.width = changeWidth; 
        lp.height = changeHeight;
        
        mediaView.setLayoutParams(lp);
    }
    
    // dpi 별 statusBar 높이 리턴. low, medium, high 3가지만 계산
    private int getStatusHeight() {
		// Returns 0 for any density other than low, medium or high; its only use here is the log
		// line in changeLayoutSize.
		DisplayMetrics displayMetircs = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		wm.getDefaultDisplay().getMetrics(displayMetircs);
		int statusHeight = 0;
		switch ( displayMetircs.densityDpi ) {
		case DisplayMetrics.DENSITY_LOW:
			statusHeight = LOW_DPI_STATUS_BAR_HEIGHT;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			statusHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			statusHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
			break;
		}
		return statusHeight;
	}
}

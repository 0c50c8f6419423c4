/*
 * Shows an intro image fitted to the screen width with a cancelable progress wheel, then hands off
 * to the main screen about 500 ms after each resume. onCreate stops early when the activity is not
 * the task root. Otherwise it creates the progress dialog, and endOfIntro does nothing while that
 * dialog is null. The delayed callback is posted on the intro image view. It records the status
 * bar and title heights in the application, ends the intro and reports an app start event.
 * Canceling the dialog sets isCanceled, so the main screen is not launched.
 */
package jp.quatenex.android.artist.ygfamily.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.dao.MusicDataProvider;
import jp.quatenex.android.artist.ygfamily.main.animation.AnimationHandler;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.ui.WheelProgress;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.EventFactory;

public class IntroActivity extends ArtistBaseActivity {
    private MusicDataProvider mdp;
    private AnimationHandler mAnimationHandler;
    private WheelProgress progressDialog = null;
    /**
     * Set only by the dialog's cancel listener and read in endOfIntro. When true, the intro still
     * finishes but does not start the main screen.
     */
    private volatile boolean isCanceled = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 루트 인티비티가 아니라면 종료 한다.
        if(!isTaskRoot()) {
            finish();
            return;
        }

        // setup layout
        setContentView(R.layout.intro);
        
        ImageView introImage = (ImageView)findViewById(R.id.intro_image);
        // Fits the image to the screen width, aligned to the top, using the width and height that
        // ArtistApplication reports.
        ImageUtil.setScaleTypeEx(ImageUtil.ScaleTypeEx.FITX_ALIGNTOP, introImage, ArtistApplication.getInstance().getWidth(), ArtistApplication.getInstance().getHeight(true));
        
        // If the callback runs after a cancel, the dialog is still non-null, so endOfIntro
        // dismisses and finishes but skips the launch.
        progressDialog = WheelProgress.show(this, "", true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			    MusicDataProvider.releaseInstance();
			    isCanceled = true;
			    finish();
			}
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Covers destruction before the callback ran. Removing the pending callback stops it from
        // touching a destroyed activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        
        View vv = findViewById(R.id.intro_image);
        if (vv != null) {
            vv.removeCallbacks(callback);
        }
    }
    
    @Override
    protected void onResume() {
        // Every resume schedules the hand-off again, 500 ms later.
        finishIntro(500);
        super.onResume();
    }

	@Override
	protected void onPause() {
	    super.onPause();
		// 중간에 화면이 끊기게 되면 애니메이션을 종료한다.
		if (mAnimationHandler != null)
			mAnimationHandler.stop();
	}

	private void finishIntro(int delay) {
		View vv = findViewById(R.id.intro_image);
		if (vv != null) {
			// If the image view is missing, nothing is scheduled and the intro never advances on
			// its own.
			vv.postDelayed(callback, delay);
		}
	}
	
	Runnable callback = new Runnable() {
        @Override
        public void run() {
            // statusbar 높이
            Rect rectgle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

            ArtistApplication app = ArtistApplication.getInstance();
            // The top of the visible display frame is taken as the status bar height. When it is
            // 0, the device info is left uninitialized.
            int statusBarHeight = rectgle.top;
            if(statusBarHeight>0) {
                // 타이틀 높이
                int contentViewTop = (int)(44*app.getDensity());
                app.initDeviceOptionalInfo(statusBarHeight, contentViewTop);
            }
    
            proceedToNextStep();
        }
	};

	/**
	 * Ends the intro and reports the app start event.
	 */
	private void proceedToNextStep() {
	    
	    // The intro is ended, and the main screen started, before the app start event is
	    // collected.
	    endOfIntro();
	    ArtistSession artistSession = ArtistSession.getInstance(this);
	    EventFactory artistEventFactory = new EventFactory("androidapp.ygf");
	    EventCollector.appStart(this, artistSession, artistEventFactory);
	}

	public void endOfIntro() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			finish();
			if (!isCanceled) {
				// Forwards the flag to the main screen so it can open its popup menu. It defaults
				// to false when the extra is absent.
				boolean triggerPopupmenu = getIntent().getBooleanExtra("triggerPopupmenu", false);
				Intent intent = new Intent(getApplicationContext(), ArtistApplication.getInstance().getNavigatorClass("main"));
				// SINGLE_TOP reuses the main activity if it is already on top instead of stacking
				// a new instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("triggerPopupmenu", triggerPopupmenu);
				startActivity(intent);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		}
	}
}

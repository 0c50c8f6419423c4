/*
 * Main screen built around a MainGallery, with left and right arrow images that fling the
 * selection one position either way. Resume and pause are forwarded to the gallery and to the
 * information ticker. Resume also runs a push check and, once per creation, opens the popup menu
 * screen when the launching intent carried triggerPopupmenu. Back must be pressed twice within
 * three seconds to leave. The second press finishes the activity, releases the music player,
 * ticker and network pool instances, and logs an exit click event.
 */
package jp.quatenex.android.artist.ygfamily.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.CommonConstant;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.common.push.ArtistPushService;
import jp.quatenex.android.artist.ygfamily.music.MusicPlayer;
import jp.quatenex.android.artist.ygfamily.newinfo.InformationTickerView;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.ui.ArtistNoticeShowingActivity;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.common.android.popupnotice.PopupNoticeConfig;
import jp.quatenex.common.android.popupnotice.PopupNoticeManager;

public class MainActivityTypeC extends ArtistBaseActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = "MainActivityTypeC";
    private MainGallery mainGallery = null;
    
    private ImageView moveLeft;
    private ImageView moveRight;
    /**
     * Read from the launching intent in onCreate and cleared the first time onResume acts on it,
     * so the popup menu opens at most once per creation.
     */
    private boolean triggerPopupmenu;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main_type_c);
        
        mainGallery = (MainGallery) findViewById(R.id.main_gallery);
        
        moveLeft = (ImageView)findViewById(R.id.main_left);
        moveRight = (ImageView)findViewById(R.id.main_right);
        
        moveLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At position 0 this passes -1, and handling that index is left to flingSelection.
                int leftPos = mainGallery.getSelectedItemPosition()-1;
                mainGallery.flingSelection(leftPos);
            }
        });
        moveRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int rightPos = mainGallery.getSelectedItemPosition()+1;
                mainGallery.flingSelection(rightPos);
            }
        });
        // Checks for popup notices under the ygfamily key and the app language, passing
        // ArtistNoticeShowingActivity as the class for showing them.
        PopupNoticeManager.checkNotice(this, new PopupNoticeConfig("ygfamily", CommonConstant.LANG, ArtistNoticeShowingActivity.class));
        triggerPopupmenu = getIntent().getBooleanExtra("triggerPopupmenu", false);
    }
    
    @Override
    protected void onResume() {
        if(mainGallery!=null) {
            mainGallery.update();
            mainGallery.callOnResume();
            // Both arrows are hidden on every resume, right after the gallery is updated and
            // resumed.
            moveLeft.setVisibility(View.GONE);
            moveRight.setVisibility(View.GONE);
        }
        int topY = 0;
        float density = ArtistApplication.getInstance().getDensity();
        // Multiplying 0 by the density always gives 0, so both offsets passed to the ticker are
        // zero.
        int bottomY = (int)(0*density);
        InformationTickerView.callOnResume(this, topY, bottomY);
        ArtistPushService.getInstance().mainPushCheck();
        super.onResume();

        ExceptionHandler.printLog(TAG, "triggerPopupmenu: "+ triggerPopupmenu);
        if(triggerPopupmenu) {
            triggerPopupmenu = false;
            
            // Posting to the gallery defers the launch until its message queue runs the task,
            // after onResume has returned.
            mainGallery.post(new Runnable() {
                @Override
                public void run() {
                    Class<?> cls = ArtistApplication.getInstance().getNavigatorClass("popupmenu");
                    if(cls!=null) {
                        Intent intent = new Intent(MainActivityTypeC.this, cls);
                        // Tells the popup screen which main class opened it.
                        // getNavigatorClass("main") must not return null here, or getSimpleName
                        // fails.
                        intent.putExtra("fromActivity", ArtistApplication.getInstance().getNavigatorClass("main").getSimpleName());
                        // 전송한다.
                        EventCollector.click(ArtistSession.getInstance(MainActivityTypeC.this), new ArtistEvent("top", "menu"));
                        startActivity(intent);
                        // Only the entering animation is set. The 0 means no exit animation for
                        // this screen.
                        overridePendingTransition(R.anim.popupmenu_anim_in, 0);
                    }
                }
            });
        }
    }
    
    @Override
    protected void onPause() {
        if(mainGallery!=null) {
            mainGallery.callOnPause();
        }
        super.onPause();
        // The ticker is paused after super.onPause, whereas on resume the ticker is resumed before
        // super.onResume.
        InformationTickerView.callOnPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Called only from the second back press, after super.onBackPressed has run.
     */
    private void cleanup() {
        MusicPlayer.releaseInstance();
        InformationTickerView.releaseInstance();
        OtherAppHelper.clearCameraTempDir();
        NetworkThreadPoolExecutor.release();
    }
    
    /**
     * Length of the exit window in milliseconds, and the delay before readyToFinish resets.
     */
    private static final int FINISH_RESET_TIME = 3000; // milisec..
    /**
     * True from the first back press until the reset task runs FINISH_RESET_TIME later.
     */
    boolean readyToFinish=false;

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s shows the toast, and a second press at 2 s exits. If the second
        // press comes at 4 s, the flag has reset and the toast shows again.
        if(!readyToFinish) {
            Toast.makeText(this, R.string.finish_toast, Toast.LENGTH_SHORT).show();

            readyToFinish = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    readyToFinish = false;
                }
            }, FINISH_RESET_TIME);
        }
        else {
            // The activity is finished first, then the shared instances are released, and the exit
            // click is collected last.
            super.onBackPressed();
            
            // close application!!
            cleanup();
            
            EventCollector.click(ArtistSession.getInstance(this), new ArtistEvent("bas", "exitbtn"));
        }
    }
    
    ////////////////////////////////
    //  dummy method 입니다.    
    ///////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items but returns true, so the options menu is accepted as created with no
        // content.
        return true;
    }

    ////////////////////////////////
    //  dummy method 입니다.    
    ///////////////////////////////
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }
}

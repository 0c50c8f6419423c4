/*
 * Base post-list activity that frees the list adapter's bitmaps after pausing and restores them on
 * resume. onPause cancels background image downloads, schedules a release through ImageCacheHelper
 * and sets paused. The release runs only if paused is still true when the runnable executes.
 * onResume clears paused, so a quick return keeps the bitmaps; it then restores them and starts
 * header loading. postListModel, postListAdapter, listView, titleProgress and headerLoading come
 * from the superclass.
 */
package jp.quatenex.cafe.android.activity;

import android.content.Intent;
import android.view.View;

import jp.quatenex.cafe.android.helper.ImageCacheHelper;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.util.Logger;

public abstract class AbstractPostListActivity extends AbstractPostListWithoutResumeActivity {

    private static final String TAG = AbstractPostListActivity.class.getName();

    /**
     * Shared between the activity's lifecycle callbacks and the runnable scheduled in onPause.
     */
    boolean paused = false;

    @Override
    protected void onResume() {  
        Logger.d("onResume");
        super.onResume();
        paused = false;
        // When running inside another app and a video was playing, the flag is cleared and a
        // VIDEO_PLAY_END broadcast is sent, limited to this package.
        if(OtherAppHelper.isInOtherApp() && OtherAppHelper.isVideoPlay()) {
            OtherAppHelper.setVideoPlay(false);
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("jp.quatenex.cafe.android.VIDEO_PLAY_END").setPackage(getPackageName());
            sendBroadcast(broadcastIntent);
        }
        // Restoring and reloading happen only once the model, adapter and list view all exist.
        if (postListModel != null && postListAdapter != null && listView != null) {
            restoreBitmap();
            headerLoading(1);
            if (titleProgress != null) {
                titleProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        Logger.d("onPause");
        ImageCacheHelper.clearBackgroundImageDownload();
        // The runnable checks paused when it runs, so if onResume has reset the flag in the
        // meantime, the bitmaps are kept.
        ImageCacheHelper.releaseBitmapWithDelay(new Runnable() {
            public void run() {
                if(paused) {
                    releaseBitmap();
                }
            }
        });
        paused = true;
        super.onPause();
    }
    
    protected void restoreBitmap() {
        if(postListAdapter != null) {
            postListAdapter.restoreBitmap();
        }
    }

    protected void releaseBitmap() {
        if(postListAdapter != null) {
            postListAdapter.releaseBitmap();
        }
    }

}

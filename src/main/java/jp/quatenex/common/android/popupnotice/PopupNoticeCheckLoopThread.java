/*
 * Runs one background loop that asks PopupNoticeGetter for the notice list every sInterval
 * milliseconds, or at once when asked, and then opens or closes the notice Activity.
 * PopupNoticeManager gets the thread through getInstance, fills its parameters with
 * setRequestParam, and wakes it with requestImmediately; until the parameters are set, the loop
 * does not fetch. Each result arrives in NoticeReceiveListener on the getter's worker thread. The
 * listener replaces the shared static lists sNoticeList and sRemovedUpdateNoticeList and posts the
 * Activity start to mHandler. When no task of this app is running, the loop ends and clears
 * sInstance, so the next getInstance starts a fresh thread.
 */
package jp.quatenex.common.android.popupnotice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.commons.AppConfig;

/**
 * 定期的にお知らせをチェックするスレッド。PopupNoticeManager から呼びだされる。
 *
 */
public class PopupNoticeCheckLoopThread extends Thread {
    /**
     * 10分
     */
    private static final long DEFAULT_INTERVAL = 10 * 60 * 1000L;

    /**
     * Created on first use by getInstance and set back to null by run when the loop ends.
     */
    private static PopupNoticeCheckLoopThread sInstance = null;

    /**
     * Read by run at the start of each wait, so a new value applies from the next wait onward.
     */
    private static long sInterval = DEFAULT_INTERVAL;

    /**
     * Filtered result of the latest successful fetch, reassigned by filterNoticeList; a null or
     * empty list means there is nothing to show.
     */
    private static volatile ArrayList<PopupNoticeData> sNoticeList = new ArrayList<PopupNoticeData>();

    /**
     * Result of mergeUpdateNotices on the same filtered list, reassigned together with
     * sNoticeList.
     */
    private static volatile ArrayList<PopupNoticeData> sRemovedUpdateNoticeList = new ArrayList<PopupNoticeData>();

    /**
     * Returns the shared list reference itself, so it can be replaced under the caller by the next
     * successful fetch.
     */
    protected static synchronized ArrayList<PopupNoticeData> getLastNoticeList() {
        return sNoticeList;
    }

    protected static synchronized ArrayList<PopupNoticeData> getRemovedUpdateNoticeList() {
        return sRemovedUpdateNoticeList;
    }
    
    /**
     * ループの間隔を指定する。
     * @param interval インターバルミリ秒。
     */
    protected static void setLoopInterval(long interval) {
        sInterval = interval;
    }

    protected static long getLoopInterval() {
        return sInterval;
    }

    private Context mContext;

    private String mAppName;

    private String mLanguageCode;

    private String mHostUrl;

    private Class<? extends PopupNoticeShowingActivity> mNoticeShowingActivity;

    /**
     * Created while the constructor runs, so it is bound to the Looper of the thread that first
     * calls getInstance; posted Runnables run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Set by requestImmediately and cleared by run. While it is set, the loop skips its wait and
     * the next fetch keeps all notices.
     */
    private boolean mHasPendingRequest = false;

    protected synchronized void setRequestParam(Context context, String appName, String languageCode, String hostUrl,
            Class<? extends PopupNoticeShowingActivity> noticeShowingActivity) {
        // Keeps the application context, which stays valid however long this thread lives, instead
        // of any Activity passed in.
        mContext = context.getApplicationContext();
        mAppName = appName;
        mLanguageCode = languageCode;
        mHostUrl = hostUrl;
        mNoticeShowingActivity = noticeShowingActivity;
    }

    protected synchronized void setLanguageCode(String languageCode) {
        mLanguageCode = languageCode;
    }
    
    /**
     * The first call creates and starts the thread; later calls return the same one until run ends
     * and clears it.
     */
    protected static synchronized PopupNoticeCheckLoopThread getInstance() {
        if (sInstance == null) {
            sInstance = new PopupNoticeCheckLoopThread();
            sInstance.start();
        }

        return sInstance;
    }

    /**
     * スレッドに即時チェック要求を投げる。
     */
    protected synchronized void requestImmediately() {
        // If run is waiting, notifyAll wakes it; if not, the flag makes run skip its next wait.
        mHasPendingRequest = true;
        notifyAll();
    }

    /**
     * スレッドを起こしてループ間隔のタイマの起算点をリセットする。
     */
    protected synchronized void justWakeUp() {
        // Wakes the loop without setting the flag, so a filtered fetch runs now and the next full
        // interval is counted from here.
        notifyAll();
    }

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                // When a request is already pending, the loop does not wait and goes straight on
                // to fetch.
                if (!mHasPendingRequest) {
                    try {
                        // 即時要求が無いときだけ sInterval msec 待つ
                        wait(sInterval);
                    } catch (Exception e) {
                        // An interrupt is only printed, and the loop goes on to fetch as if the
                        // wait had timed out.
                        e.printStackTrace();
                    }
                }
            }

            synchronized (this) {
                // Until setRequestParam has run, this skips the fetch and the task check and
                // returns to the top of the loop.
                if (mContext == null ||  mNoticeShowingActivity == null) {
                    continue;
                }
                // 初実行か即時要求の場合のみtrue
                boolean takeAllNotice = mHasPendingRequest;
                // Cleared before the fetch starts, so a request that arrives during this fetch
                // triggers another round.
                mHasPendingRequest = false;

                // Ending here leaves no thread behind; clearing sInstance lets a later getInstance
                // create a new loop.
                if (!isRunningTask()) {
                    sInstance = null;
                    return;
                } else if (AppConfig.isDebug()) {
                    Log.v("PopupNotice", "PopupNotice request.");
                }
                
                // The host is applied again each round because setRequestParam may have changed it
                // since the last fetch.
                PopupNoticeGetter.setHostUrl(mHostUrl);
                // Returns immediately because the fetch runs on the getter's own thread. The
                // listener keeps the language code read now, and any earlier fetch still running
                // is cancelled by the getter.
                PopupNoticeGetter.getNoticeList(new NoticeReceiveListener(takeAllNotice, mLanguageCode), mAppName,
                        mLanguageCode);
            }
        }
    }

    /**
     * お知らせ取得結果を受け取り、必要なら表示用Activityを起動するリスナ。
     *
     */
    private class NoticeReceiveListener implements PopupNoticeGetter.OnReceiveNoticeListListener {
        private boolean mTakeAllNotice = true;

        private String mLngCode;

        public NoticeReceiveListener(boolean takeAllNotice, String languageCode) {
            mTakeAllNotice = takeAllNotice;
            mLngCode = languageCode;
        }

        @Override
        public void onReceiveNoticeList(PopupNoticeResult result, ArrayList<PopupNoticeData> noticeList) {
            PopupNoticeResources.LOG.debug("PopupNotice response: " + result.code + "  " + result.message);
            
            // Any result other than SUCCESS leaves sNoticeList and any open Activity as they are.
            if (result.code == PopupNoticeResult.ResultCode.SUCCESS) {
                PopupNoticeResources.LOG.debug("PopupNotice notice count: " + noticeList.size());
                filterNoticeList(noticeList);

                // 通知すべきものが有る場合
                if (sNoticeList != null && sNoticeList.size() > 0) {
                    // アプリがフォアグランドで表示されているときだけ 
                    if (isForegroundPackage()) {
                        // Posting moves startActivity off the getter's worker thread and onto
                        // mHandler's thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (this) {
                                    // The running flag is set before the start, so results that
                                    // arrive before the Activity appears do not open a second one.
                                    if (!PopupNoticeShowingActivity.isRunning()) {
                                        PopupNoticeShowingActivity.setRunning(true);
                                        Intent intent = new Intent(mContext, mNoticeShowingActivity);
                                        intent.putExtra("param_language_code", mLngCode);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(intent);
                                    }
                                }
                            }
                        });
                    }
                }
                else {
                    // 通知すべきものが無い場合において、表示済みのPopupNoticeがあるなら、そのActivityをfinishする
                    synchronized (this) {
                        // An empty result closes a notice Activity that is already showing.
                        if (PopupNoticeShowingActivity.isRunning()) {
                            PopupNoticeShowingActivity showingActivity = PopupNoticeShowingActivity.getInstance();
                            if (showingActivity != null) {
                                showingActivity.finish();
                            }
                        }
                    }
                }
            }
        }

        private void filterNoticeList(ArrayList<PopupNoticeData> noticeList) {
            synchronized (this) {
                // A first or immediate fetch keeps every notice that PopupNoticeUtil accepts. A
                // periodic fetch also applies the extra filter below.
                if (mTakeAllNotice) {
                    sNoticeList = PopupNoticeUtil.filterNoticeList(mContext, noticeList);
                }
                else {

                    sNoticeList = PopupNoticeUtil.filterNoticeList(mContext, noticeList, new PopupNoticeUtil.AdditionalPopupNoticeFilter() {

                        @Override
                        public boolean isAvailable(PopupNoticeData notice) {
                            PopupNoticeType type = notice.getType();
                            // && binds tighter than ||, so a notice passes if it is MAINTENANCE,
                            // or if it is UPDATE and forced; a non-forced UPDATE is dropped.
                            return type == PopupNoticeType.MAINTENANCE || type == PopupNoticeType.UPDATE
                                    && notice.isForceUpdate();
                        }
                    });
                }
                sRemovedUpdateNoticeList = PopupNoticeUtil.mergeUpdateNotices(sNoticeList);
            }
        }

    }

    /**
     * このアプリのパッケージを最前面に持つタスクが実行中かどうかを調べる。
     */
    private boolean isRunningTask() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks and returns true if any task has this package's Activity on top
        // and a running count above zero.
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
        String myPackageName = mContext.getPackageName();
        for (ActivityManager.RunningTaskInfo taskInfo : taskList) {
            if (taskInfo.topActivity.getPackageName().equals(myPackageName)) {
                    if (taskInfo.numRunning > 0) {
                        return true;
                    }

            }
        }
        return false;
    }


    /**
     * このアプリのプロセスがフォアグランドで動いているかどうかを調べる。
     */
    private boolean isForegroundPackage() {
        boolean result = false;
        
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        String myPackageName = mContext.getPackageName();
        
        for(ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
            if(runningAppProcessInfo.processName.equals(myPackageName)) {
                // Only IMPORTANCE_FOREGROUND counts; a visible or service-importance process of
                // this package gives false.
                if(runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        result = true;
                        break;
                    }
                }
            }
        return result;
    }
}

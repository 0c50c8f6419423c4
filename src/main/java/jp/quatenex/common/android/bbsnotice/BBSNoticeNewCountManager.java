package jp.quatenex.common.android.bbsnotice;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.common.android.bbsnotice.data.BBSNoticeDBHelper;
import jp.quatenex.common.android.bbsnotice.data.BBSNoticeResponseCode;
import jp.quatenex.common.android.bbsnotice.data.getter.BBSNoticeNewCountGetter;

/**
 * Manager to get notice new count
 */
public abstract class BBSNoticeNewCountManager extends Activity {
    /**
     * 3 × 60 × 60 × 1000 = 10,800,000 ms. This fits in int arithmetic before widening to long.
     */
    private static final long DEFAULT_CACHE_INTERVAL = 3 * 60 * 60 * 1000; // 3 hours
    private static long sCacheInterval = DEFAULT_CACHE_INTERVAL;
    private static NewCountGettingTask sTask;

    /**
     * Get notice new count from OpenAPI server by async using system AsyncTask.
     * This method use cache for responsing new count for 3 hours by default.
     * This default cache interval value can be setted by setCacheInterval() method.
     */
    public synchronized static void getBBSNoticeNewCount(Context context, final BBSNoticeConfig config, OnNewCountListener listener) {
        // Only the latest request is kept, so any earlier task is cancelled first.
        if (sTask != null) {
            sTask.cancel(true);
        }

        BBSNoticeDBHelper bbsDBHelper = new BBSNoticeDBHelper(context, config);

        // First : Check cache is expired
        final long lastTimeToGetNewCount = bbsDBHelper.getLastTimeToGetNewCount();
        final long currTime = System.currentTimeMillis();

        // Second : always call listener with the cached new count
        if (listener != null) {
            // The listener is called synchronously with the cached count. It may be called a
            // second time from onPostExecute with the server's value.
            listener.onNewCountReceive(bbsDBHelper.getCachedNewCount());
        }

        // Third : to get new count from server, check last time to get new count is enough ago
        if (currTime - lastTimeToGetNewCount >= sCacheInterval) {

            // record last time to get notice new count
            bbsDBHelper.setLastTimeToGetNewCount(currTime);

            // The count is requested relative to the read time that BBSNoticeActivity records when
            // the notice screen opens.
            final long lastReadTime = bbsDBHelper.getLastReadTime();

            // Get notice new count by async call
            sTask = new NewCountGettingTask(context, config, lastReadTime, listener);
            sTask.execute();
        }
    }

    public interface OnNewCountListener {
        public void onNewCountReceive(int noticeNewCount);
    }

    private static class NewCountGettingTask extends AsyncTask<Long, Long, Pair<BBSNoticeResponseCode, Integer>> {
        private Context mContext;
        private BBSNoticeConfig mConfig;
        private long mTimeStamp;
        private OnNewCountListener mListener;

        public NewCountGettingTask(Context context, BBSNoticeConfig config, long timeStamp, OnNewCountListener listener) {
            // The task can outlive its caller, so it keeps the application context rather than the
            // caller's Activity.
            this.mContext = context.getApplicationContext(); // Override reference to application
            this.mConfig = config;
            this.mTimeStamp = timeStamp;
            this.mListener = listener;
        }

        @Override
        protected Pair<BBSNoticeResponseCode, Integer> doInBackground(Long... params) {
            Pair<BBSNoticeResponseCode, Integer> result = BBSNoticeNewCountGetter.getNoticeNewCount(mConfig, mTimeStamp);
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            release();
        }

        @Override
        protected void onPostExecute(Pair<BBSNoticeResponseCode, Integer> result) {
            super.onPostExecute(result);

            if (AppConfig.isDebug()) {
                Log.v("BBSNotice", "BBSNotice new count result: " + result.first);
                Log.v("BBSNotice", "BBSNotice new count : " + result.second);
            }

            // After cancel() or release() the result is discarded and the cached count is not
            // updated.
            if (mListener == null) {
                release();
                return;
            }

            // Uses the same lock as release(), so the listener cannot be cleared partway through
            // this block.
            synchronized (this) {
                switch (result.first) {
                case SUCCESS:
                    // cache new count value
                    BBSNoticeDBHelper dbHelper = new BBSNoticeDBHelper(mContext, mConfig);
                    dbHelper.setCachedNewCount(result.second);

                    mListener.onNewCountReceive(result.second);
                    break;
                // fail case
                default:
                    // Failures report 0 to the listener and leave the cached count unchanged.
                    mListener.onNewCountReceive(0);
                }
            }

            release();
        }

        protected synchronized void release() {
            this.mListener = null;
            this.mContext = null;
        }
    }


    /**
     * This method releases the listener of the currently running getter.
     * Please refer : {@link #getBBSNoticeNewCount}
     */
    public synchronized static void cancel() {
        // Only detaches the listener and context. The request itself keeps running.
        if (sTask != null) {
            sTask.release();
        }
    }

    /**
     * In milliseconds. Applies to all later calls in the process.
     */
    public static void setCacheInterval(long interval) {
        sCacheInterval = interval;
    }

    // Return cache interval value in milliseconds
    public static long getCacheInterval() {
        return sCacheInterval;
    }

    private BBSNoticeNewCountManager() {}
}

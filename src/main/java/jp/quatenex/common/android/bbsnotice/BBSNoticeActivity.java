/*
 * Shows a paged list of notices fetched from a server, as an abstract base activity that
 * subclasses set up through onInitializeConfig and, optionally, onInitializeViews. onCreate checks
 * the config, picks locale resources, builds the root view and list adapter, and records the
 * last-read time in the notice database. onResume starts a list request, and reaching the last
 * item asks for the next page. Both receive listeners post their work to mHandler. Paging state
 * (mCurrentPage, mTotalNoticeCount) and the in-flight flag are shared by the lifecycle methods,
 * the scroll listener and those callbacks, and callbacks do nothing while mPaused is true.
 */
package jp.quatenex.common.android.bbsnotice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;

import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.nstat.Event;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.EventFactory;
import jp.quatenex.android.commons.nstat.Session;
import jp.quatenex.android.commons.nstat.SessionFactory;
import jp.quatenex.common.android.bbsnotice.data.BBSNoticeDBHelper;
import jp.quatenex.common.android.bbsnotice.data.BBSNoticeData;
import jp.quatenex.common.android.bbsnotice.data.BBSNoticeResponseCode;
import jp.quatenex.common.android.bbsnotice.data.BBSNoticeResult;
import jp.quatenex.common.android.bbsnotice.data.getter.BBSNoticeBodyGetter;
import jp.quatenex.common.android.bbsnotice.data.getter.BBSNoticeListGetter;
import jp.quatenex.common.android.bbsnotice.res.BBSNoticeResources;
import jp.quatenex.common.android.bbsnotice.res.ResourceFactory;
import jp.quatenex.common.android.bbsnotice.view.BBSListAdapter;
import jp.quatenex.common.android.bbsnotice.view.BBSListItemView;
import jp.quatenex.common.android.bbsnotice.view.BBSRootView;

public abstract class BBSNoticeActivity extends Activity {
    /**
     * Placeholder total used until the server reports a real count. It is large so that the check
     * total > page * pageSize in updateNoticeListIfNeed passes and a page is requested. onPause
     * restores it when paging is reset.
     */
    private static final int NOT_INITIALED_TOTAL_NOTICE_COUNT = 10000000;

    // NStat area code and item code for BBS notice
    private static final String NSTAT_BBS_AREA_CODE = "not";
    private static final String NSTAT_BBS_ITEM_CODE = "notice";

    private BBSNoticeConfig mConfig;

    private BBSRootView mRootView;
    private BBSListAdapter mListAdapter;

    private BBSNoticeResources mResource;

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity;
     * both receive listeners route their UI work through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Starts true so that callbacks arriving before onResume are ignored; onResume sets it false
     * and onPause sets it true again.
     */
    private boolean mPaused = true;

    // Requesting notice list to server
    private boolean mUnderRequestingListToServer = false;
    /**
     * -1 means no page has been loaded yet. After a successful result it holds the page number the
     * server reported, and onPause turns a positive value back into 0.
     */
    private int mCurrentPage = -1;
    private int mTotalNoticeCount = NOT_INITIALED_TOTAL_NOTICE_COUNT;

    /**
     * Last-read time saved before this visit; checkNew marks a notice as new only if it was
     * created after this time.
     */
    private long mTimeStampFromDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The config must exist before initViews, because BBSNoticeViewBuilder and both getters
        // read it.
        mConfig = onInitializeConfig();

        // check inited values by BBSNoticeConfig
        if(mConfig == null) {
            throw new RuntimeException("BBSNoticeConfig is must not null.");
        }
        String serviceName = mConfig.getServiceName();
        String languageCode = mConfig.getLanguageTag();
        String hostUrl = mConfig.getHostUrl();
        // An empty required value stops creation with a RuntimeException rather than letting
        // requests go out with a blank service name, language or host.
        if(StringUtils.isEmpty(serviceName) || StringUtils.isEmpty(languageCode) || StringUtils.isEmpty(hostUrl)) {
            throw new RuntimeException("BBSNoticeConfig's values are must available.");
        }

        // Toast texts for loading, errors and the end of the list come from this locale-specific
        // set.
        mResource = ResourceFactory.getResources(mConfig.getLocaleFlag());

        // Views must exist before onResume, which can switch mRootView into LOADING mode.
        // checkTimeStamp fills mTimeStampFromDB here, before any list result can call checkNew.
        initViews();
        checkTimeStamp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;

        // Cleared on every resume because a list result handled while paused is dropped without
        // clearing the flag, which would otherwise block every later request.
        mUnderRequestingListToServer = false;
        updateNoticeListIfNeed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both getters are cancelled on pause; any callback that is still posted checks mPaused
        // and does nothing.
        BBSNoticeListGetter.cancel();
        BBSNoticeBodyGetter.cancel();

        mPaused = true;

        // After pages have loaded, paging restarts on the next resume: with page 0 and the
        // placeholder total, the next request asks for page 1. The values 0 and -1 are left as
        // they are, so the LOADING screen still appears when nothing was ever loaded.
        if(mCurrentPage > 0) {
            mCurrentPage = 0;
            mTotalNoticeCount = NOT_INITIALED_TOTAL_NOTICE_COUNT;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the adapter and the click listener from the root view, then drops the
        // activity's references to the views, the list data and the resources.
        if(mRootView != null) {
            mRootView.setBBSListAdapter(null);
            mRootView.setOnClickListener(null);
            mRootView = null;
        }

        if(mListAdapter != null) {
            mListAdapter.clearNoticeListData();
            mListAdapter = null;
        }

        mResource = null;
    }

    /**
     * Must return a non-null config whose service name, language tag and host URL are non-empty,
     * or onCreate throws.
     */
    public abstract BBSNoticeConfig onInitializeConfig();

    /**
     * Hook for subclasses to change the builder before the views are built; the default keeps the
     * builder's own settings.
     */
    public void onInitializeViews(BBSNoticeViewBuilder builder) {}

    /**
     * The builders are read only after onInitializeViews returns, so the subclass's changes are
     * part of the built root view and list items.
     */
    private void initViews() {
        BBSNoticeViewBuilder builder = new BBSNoticeViewBuilder(mConfig);
        onInitializeViews(builder);

        BBSRootView.Builder rootViewBuilder = builder.getRootViewBuilder();
        BBSListItemView.Builder listItemViewBuilder = builder.getListItemViewBuilder();

        mRootView = rootViewBuilder.build(this);
        mListAdapter = new BBSListAdapter(listItemViewBuilder);
        mListAdapter.setOnNoticeClickListener(new MyNoticeClickListener());
        mListAdapter.setOnLastItemShownListener(new MyLastItemShownListener());
        mRootView.setBBSListAdapter(mListAdapter);

        setContentView(mRootView);
    }

    /**
     * Check current state of notice list and update if need.
     */
    private void updateNoticeListIfNeed() {
        // Lets only one list request run at a time; a list result handled while resumed clears the
        // flag, and so does onResume. Example with 15 per page: after the server reports page 2
        // and a total of 40, 40 > 2*15, so page 3 is requested; with a total of 30, 30 > 30 fails
        // and no request is sent.
        if(mUnderRequestingListToServer == false) {
            mUnderRequestingListToServer = true;

            // BBS server is used to start as 1 for first page.
            // If current page is negative number, it is first connection.
            if( mCurrentPage < 0 ) {
                mRootView.setViewMode(BBSRootView.Mode.LOADING);
            }

            // Check for need to get notice list
            if(mTotalNoticeCount > mCurrentPage * mConfig.getRequestNoticeCountAtOnce()) {
                // Call to server
                // Current page number have to be one base
                BBSNoticeListGetter.getNoticeListAsync(new OnBBSNoticeListReceiveListener(), mConfig, mCurrentPage+1);
            }
        }
    }

    /**
     * Check timestamp and update DB value.
     * This method will update timestamp and set newCount = 0.
     */
    private void checkTimeStamp() {
        // Check time-stamp
        BBSNoticeDBHelper helper = new BBSNoticeDBHelper(this, mConfig);
        // The old value is read before the current time overwrites it, so this visit compares
        // against the previous visit and the next visit compares against now. The cached new count
        // that BBSNoticeNewCountManager reports is then set to 0.
        mTimeStampFromDB = helper.getLastReadTime();
        helper.setLastReadTime(System.currentTimeMillis());

        // reset new count of notice
        helper.setCachedNewCount(0);
    }

    /**
     * Sets the new mark on each notice in place through checkNew; a null list is skipped.
     */
    private void checkNewAndSet(ArrayList<BBSNoticeData> noticeList) {
        if(noticeList != null) {
            int size = noticeList.size();
            for(int i = 0; i < size; i++) {
                BBSNoticeData curr = noticeList.get(i);
                curr.setIsNew(checkNew(curr));
            }
        }
    }

    /**
     * A notice is new only when the config enables the icon and the notice was created after the
     * saved last-read time. Example: with a stored time of 1000, a notice created at 2000 is new
     * and one created at 1000 is not.
     */
    private boolean checkNew(BBSNoticeData noticeData) {
        boolean isNew = mConfig.getEnableNewIconOnNotice() &&
                        noticeData.getCreateTime() > mTimeStampFromDB;
        return isNew;
    }

    // Class for actions
    private class MyNoticeClickListener implements BBSListAdapter.OnNoticeClickListener {
        @Override
        public void onItemClick(BBSListItemView view, final BBSNoticeData noticeData, boolean isPress) {
            if(noticeData != null) {

                // N-STAT factories are optional
                SessionFactory sessionFactory = mConfig.getNstatSessionFactory();
                EventFactory eventFactory = mConfig.getNstatEventFactory();

                // Both NStat factories are optional in BBSNoticeConfig; the click event is sent
                // only when both are set.
                if (sessionFactory != null && eventFactory != null) {
                    Session session = sessionFactory.getSession();
                    Event event = eventFactory.newEvent(NSTAT_BBS_AREA_CODE, NSTAT_BBS_ITEM_CODE);
                    EventCollector.click(session, event);
                }

                // Check notice contents
                if(isPress) {
                    // Only a press loads a body. A notice that already has contents needs no
                    // request, and without a document ID there is nothing to ask for.
                    String contents = noticeData.getContents();
                    if(StringUtils.isEmpty(contents)) {
                        // Get full contents from server
                        String docID = noticeData.getDocumentID();
                        if(StringUtils.isEmpty(docID) == false) {
                            BBSNoticeBodyGetter.getNoticeBodyAsync(
                                new OnBBSNoticeBodyReceiveListener(), 
                                mConfig, 
                                docID
                                );
                        }
                    }
                }
            }
        }
    }

    /**
     * Drives paging: reaching the end of the list fetches the next page while the reported total
     * is larger than the number of items the adapter holds.
     */
    private class MyLastItemShownListener implements BBSListAdapter.OnLastItemShownListener {
        /**
         * Only one listener is created, in initViews, so the "all shown" toast appears at most
         * once per activity instance.
         */
        boolean mIsShownToast = false;

        @Override
        public void onLastItemShown(int lastItemPosition) {
            // Before the first result the total is still the large placeholder, so this branch is
            // taken. updateNoticeListIfNeed sends nothing if a request is already in flight, but
            // the toast is shown anyway.
            if(mTotalNoticeCount > mListAdapter.getCount()) {
                // Notice to user; fetching more data to server
                Toast.makeText(BBSNoticeActivity.this, mResource.getFetchingMoreString(), Toast.LENGTH_SHORT).show();

                // Fetch more data to server
                updateNoticeListIfNeed();
            } else {
                // ALL notice displayed; notice to user via Toast.
                if(mTotalNoticeCount > mConfig.getRequestNoticeCountAtOnce() && !mIsShownToast) {
                    // With 15 per page, a total of 12 shows no message because everything fit on
                    // one page; a total of 40 shows the message once.
                    mIsShownToast = true;
                    Toast.makeText(BBSNoticeActivity.this, mResource.getAllNoticeShown(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Handles a fetched notice body; the work is posted to mHandler and skipped if the activity is
     * paused or its adapter has been released.
     */
    private class OnBBSNoticeBodyReceiveListener implements BBSNoticeBodyGetter.OnReceiveNoticeBodyListener {
        @Override
        public void onReceiveNoticeBody(final BBSNoticeResponseCode result, final BBSNoticeData noticeData) {
            BBSNoticeResources.LOG.verbose("BBSNotice contents body result : " + result);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mPaused == false && mListAdapter != null) {
                        // The returned notice gets its new mark worked out the same way as list
                        // entries before it reaches the adapter.
                        noticeData.setIsNew(checkNew(noticeData));
                        switch(result) {
                            case SUCCESS:
                                BBSNoticeResources.LOG.verbose("notice : " + String.valueOf(noticeData));
                                mListAdapter.updateNoticeData(noticeData);
                                break;
                            // Every failure closes the opened notices and shows a toast; FAIL_ETC
                            // reuses the server-error text.
                            case FAIL_NETWORK:
                                mListAdapter.closeAllNotice();
                                Toast.makeText(BBSNoticeActivity.this, mResource.getNetworkErrorString(), Toast.LENGTH_SHORT).show();
                                break;
                            case FAIL_SERVER_ERROR:
                                mListAdapter.closeAllNotice();
                                Toast.makeText(BBSNoticeActivity.this, mResource.getServerErrorString(), Toast.LENGTH_SHORT).show();
                                break;
                            case FAIL_ETC:
                                mListAdapter.closeAllNotice();
                                Toast.makeText(BBSNoticeActivity.this, mResource.getServerErrorString(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }
            });
        }
    }

    private class OnBBSNoticeListReceiveListener implements BBSNoticeListGetter.OnReceiveNoticeListListener {
        @Override
        public void onReceiveNoticeList(final BBSNoticeResult result, final ArrayList<BBSNoticeData> noticeList) {
            BBSNoticeResources.LOG.verbose("BBSNotice list result : " + result.getResponseCode());

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A result handled while paused is dropped and leaves the in-flight flag set;
                    // onResume clears it.
                    if(mPaused == false) {
                        BBSNoticeResponseCode returnCode = result.getResponseCode();
                        switch(returnCode) {
                            case SUCCESS:
                                // Page and total come from the server reply, so the next
                                // updateNoticeListIfNeed asks for the page after this one.
                                mCurrentPage = result.getCurrentPage();
                                mTotalNoticeCount = result.getTotalNoticeCount();

                                BBSNoticeResources.LOG.verbose("CurrentPage : " + mCurrentPage + 
                                        "\nTotal notice count : " + mTotalNoticeCount +
                                        "\nReceive notice count: " + (noticeList != null ? noticeList.size() : 0));

                                if(noticeList != null && noticeList.size() > 0) {
                                    checkNewAndSet(noticeList);
                                    mListAdapter.mergeNoticeList(noticeList);
                                    mRootView.setViewMode(BBSRootView.Mode.LIST);
                                } else {
                                    mRootView.setViewMode(BBSRootView.Mode.EMPTY);
                                }
                                break;
                            // fail case
                            default:
                                // Any code other than SUCCESS shows the ERROR view and leaves page
                                // and total unchanged, so the next attempt asks for the same page
                                // again.
                                mRootView.setViewMode(BBSRootView.Mode.ERROR);
                                break;
                        }

                        // Cleared only after the result has been applied, so that the last-item
                        // listener can then request the next page.
                        mUnderRequestingListToServer = false;
                    }
                }
            });
        }
    }

}

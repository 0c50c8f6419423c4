/*
 * An abstract ListView that adds optional pull-to-refresh at the top and load-more at the bottom,
 * leaving the actual loading to subclasses through showRefreshList and showMoreList. It registers
 * itself as its own scroll and touch listener. Scroll positions go to LowItemStateChecker and
 * GestureTrigger, and touches pass through OverHeadScroller before reaching GestureTrigger, which
 * calls back into callShowRefreshList or callShowMoreList. The onGoing flags and GestureTrigger's
 * callShowListAt mark a running load until notifyShowListCompleted resets them, directly or
 * through hideProgressState or hideInnerProgressState. The cursor string decides whether more
 * pages exist, and lazily created empty and error placeholders are added to the parent view.
 */
package jp.quatenex.android.artist.ygfamily.ui.listview;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.model.Posts;
import jp.quatenex.android.artist.ygfamily.model.Result;

public abstract class CommonListView extends ListView implements AbsListView.OnScrollListener, View.OnTouchListener {

    public static final String TAG = "CommonListView";
    /**
     * Sentinel for the cached onScroll values: a real first visible position is never -1, so after
     * invalidateOnScroll the next onScroll call is always processed.
     */
    private static int INVALID_ONSCROLL = -1;

    /* 새로 고침을 사용할지 설정 */
    private boolean useRefreshList = false;

    /* More 목록을 사용할지 설정 */
    private boolean useMoreList = false;
    
    /**
     * Set from the cursor by checkHasMoreList; a load-more fires only when this and useMoreList
     * are both true (isEnableMoreList).
     */
    private boolean enableMoreList = false;

    /* 전처리 적용된 HeaderView의 할당 수 */
    private int addedOervHeaderCount = 0;

    // pull refresh용 edge.
    private ViewGroup topEdge = null;
    /**
     * Holds headerRegion, headerDivider, the progress bar, the title and the last-update text.
     */
    private ViewGroup header = null;

    private ViewGroup footer = null;
    private ViewGroup footerRegion = null;
    private ViewGroup footerPadding = null;
    
    /**
     * Hidden by showHeaderRegion(false) on setAdapter and at the start of notifyShowListCompleted,
     * and shown again in the runnable that notifyShowListCompleted posts.
     */
    private ViewGroup headerRegion = null;  
    /*
     *  HEADER 아래, 첫 아이템 위에 있는 구분선이다. 
    */
    private ViewGroup headerDivider = null;


    /**
     * Set when a refresh is triggered and cleared only in resetTriggerState; while this or
     * onGoingMoreList is true, onTouch stops passing events to GestureTrigger.
     */
    private boolean onGoingRefreshList = false;
    private boolean onGoingMoreList = false;

    /**
     * Fed scroll positions only while refresh is used and no load is triggering; when it reports
     * the low item state, callShowMoreList does not load and GestureTrigger does not fire a
     * more-load.
     */
    private final LowItemStateChecker lowItemStateChecker = new LowItemStateChecker(this);
    private final GestureTrigger gestureTrigger = new GestureTrigger(this);

    /**
     * Created only by setUseRefreshList, so it stays null when pull-to-refresh is not used.
     */
    private OverHeadScroller overHeadScroller = null;

    // pull refresh용 텍스트 표시.
    private TextView headerTitle;
    // pull refresh용 progress.
    private ProgressBar headerProgressBar;
    // pull refresh용 마지막 업데이트 시간 표시.
    private TextView headerLastUpdate;
    
    private ProgressBar footerProgressBar;
    
    /**
     * Paging token; a null value is read as "0", which means there are no more pages.
     */
    private String cursor = null;
    public boolean isLoadingData = false;
    
    /**
     * Starts true so that the first showHeaderRegion(false), from setAdapter, actually hides the
     * region; later calls with an unchanged value do nothing.
     */
    private boolean showHeaderRegion = true;
    
    /**
     * Replacing the scroll or touch listener elsewhere would cut off all refresh and load-more
     * handling, since both listeners are this view.
     */
    public CommonListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
        setOnTouchListener(this);
        gestureTrigger.setTriggerListener(new GestureTrigger.TriggerListener() {
            @Override
            public void triggerShowRefreshList() {
                callShowRefreshList();
            }
            
            @Override
            public void triggerShowMoreList() {
                callShowMoreList();
            }
        });
    }
    
    public CommonListView(Context context) {
        this(context, null);
    }
    
    public CommonListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ViewGroup getTopEdge() {
        return topEdge;
    }
    
    public ViewGroup getHeader() {
        return header;
    }
    
    public ViewGroup getFooter() {
        return footer;
    }
    
    public ViewGroup getFooterRegion() {
        return footerRegion;
    }
    
    public ViewGroup getFooterPadding() {
        return footerPadding;
    }
    
    public GestureTrigger getGestureTrigger() {
        return gestureTrigger;
    }
    
    public int getOverscrollHeaderCount() {
        return addedOervHeaderCount;
    }
    
    public boolean isUseRefreshList() {
        return useRefreshList;
    }

    /**
     * TOP_EDGE means the edge row is showing and releasing will refresh; HEADER and NONE show the
     * ready text, and FOOTER leaves the text as it is. headerTitle only exists after
     * setUseRefreshList.
     */
    public void setHeaderTitle(ListViewConstant.POSITION position) {
        switch (position) {
        case TOP_EDGE:
            headerTitle.setText(getContext().getString(R.string.list_refresh_go));
            break;
        case HEADER:
        case NONE:
            headerTitle.setText(getContext().getString(R.string.list_refresh_ready));
            break;
        }
    }
        
    /**
     * The edge is added before the header, so they sit at positions 0 and 1, the positions
     * GestureTrigger.checkFirstItemShowState tests, as long as no other header was added earlier.
     */
    public void setUseRefreshList() {
        setHeaderDividersEnabled(false);
        
        // A divider height of zero removes the list's own dividers; headerDivider inside the
        // header draws the line under the header instead.
        setDividerHeight(0);
        
        useRefreshList = true;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        topEdge = (ViewGroup) inflater.inflate(R.layout.common_list_edge, null);
        addHeaderView(topEdge);
        addedOervHeaderCount++;
        
        /*
         *  새로 고침 상태와 구분선을 표시할 헤더 View를 추가한다.
         */
        header = (ViewGroup) inflater.inflate(R.layout.common_list_header, null);
        addHeaderView(header);
        addedOervHeaderCount++;
        
        headerRegion = (ViewGroup) header.findViewById(R.id.header_region);
        headerDivider = (ViewGroup) header.findViewById(R.id.header_divider);
        headerProgressBar = (ProgressBar) header.findViewById(R.id.header_progress);
        headerTitle = (TextView) header.findViewById(R.id.header_title);
        headerLastUpdate = (TextView) header.findViewById(R.id.header_last_update_time);
        
        
        // The footer is shared with setUseMoreList: whichever method runs first inflates and adds
        // it, so only one footer is added.
        if (footer == null) {
            footer = (ViewGroup) inflater.inflate(R.layout.common_list_footer, null);
            addFooterView(footer);
        }
        footerPadding = (ViewGroup) footer.findViewById(R.id.footer_padding);
        

        overHeadScroller = new OverHeadScroller(getContext(), this);
    }

    /**
     * Ends with checkHasMoreList, so the footer region stays hidden until a cursor other than null
     * or "0" is set.
     */
    public void setUseMoreList() {        
        setFooterDividersEnabled(false);

        useMoreList = true;
        
        LayoutInflater inflater = LayoutInflater.from(getContext());

        if (footer == null) {
            footer = (ViewGroup) inflater.inflate(R.layout.common_list_footer, null);
            
            /*
             * 리스트뷰에 divider가 지정되어 있을 때만 footer의 구분선을 보여 준다.
             */
            if ( 0 < getDividerHeight() && null != getDivider() ) {
                ;
            } else {
                footer.findViewById(R.id.footer_divider).setVisibility(View.GONE);
            }
            
            addFooterView(footer);
        }
        footerPadding = (ViewGroup) footer.findViewById(R.id.footer_padding);
        footerRegion = (ViewGroup) footer.findViewById(R.id.footer_region);
        footerProgressBar = (ProgressBar) footer.findViewById(R.id.footer_progress);
        checkHasMoreList();
    }
    
    /**
     * The flag is always stored, but footer visibility is changed only after setUseMoreList has
     * found footerRegion.
     */
    public void enableMoreList(boolean enable){
      enableMoreList = enable;
      if (footerRegion != null){
        if(true == enableMoreList){
          footerRegion.setVisibility(View.VISIBLE);
        }else {
          footerRegion.setVisibility(View.GONE);
        }
      }
    }
    
    public boolean isEnableMoreList(){
      return (useMoreList && enableMoreList);
    }
    
    private void invalidateOnScroll() {
        checkedFirstVisibleItem = INVALID_ONSCROLL;
        checkedVisibleItemCount = INVALID_ONSCROLL;
        checkedTotalItemCount = INVALID_ONSCROLL;
    }
    
    /**
     * Only a change of state has any effect. A change also clears the cached scroll values, so the
     * next onScroll call runs even at the same positions, and asks lowItemStateChecker to check
     * its padding again, since the header height has changed.
     */
    private void showHeaderRegion(boolean show) {
        if (showHeaderRegion != show) {
            
            showHeaderRegion = show;
            
            // 강제로 OnScroll 처리를 다시 하도록 한다. 
            invalidateOnScroll();
            
            // 강제로 divider를 체크하도록 한다.
            lowItemStateChecker.invalidatePadding();
    
            if (true == show) {
                if (null != headerRegion) {
                    headerRegion.setVisibility(View.VISIBLE);
                }

                if (null != headerDivider) {
                    headerDivider.setVisibility(View.VISIBLE);
                }
            } else {
                if (null != headerRegion) {
                    headerRegion.setVisibility(View.GONE);
                }

                if (null != headerDivider) {
                    headerDivider.setVisibility(View.GONE);
                }
            }
            
        }
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Stays hidden until showHeaderRegion(true), which this class calls only in the runnable
        // posted by notifyShowListCompleted.
        showHeaderRegion(false);

        
        super.setAdapter(adapter);
    }

    /**
     * Re-evaluates the cursor before loading; when refresh is not used it completes at once, so
     * the trigger state is cleared again.
     */
    private void callShowRefreshList() {
        onGoingRefreshList = true;

          if (true == useMoreList) {
            checkHasMoreList();
          }

        if (true == useRefreshList) {
            /*
             * 각자 알아서 구현 해야한다.
             */
            showRefreshList();
        } else {
            notifyShowListCompleted();
        }
    }

    /**
     * Loads only when more pages exist and the low item state is not reported; otherwise
     * resetTriggerState clears the trigger so that a later gesture can fire.
     */
    private void callShowMoreList() {
        onGoingMoreList = true;

        if (true == isEnableMoreList() && false == lowItemStateChecker.isLowItemState()) {
            /*
             * 각자 알아서 구현 해야한다.
             */
            showMoreList();
        } else {
            resetTriggerState();
        }
    }

    /*
     * 헤더 View 수를 뺀 아이템 위치를 돌려준다.
     */
    public int getItemPosition(int position) {
        // For example, with the two refresh headers, list position 5 gives item 3.
        return position - getHeaderViewsCount();
    }

    private int checkedFirstVisibleItem = INVALID_ONSCROLL;
    private int checkedVisibleItemCount = INVALID_ONSCROLL;
    private int checkedTotalItemCount = INVALID_ONSCROLL;
    /**
     * Last reported scroll state; showRow moves the selection during scrolling only when forced.
     */
    private int scrollState = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        ExceptionHandler.printLog(TAG, String.format(Locale.ENGLISH, "onScrollStateChanged scrollState %1$d", this.scrollState));

        // When scrolling stops with the edge or header still showing, the list snaps back past
        // them.
        if ( scrollState == OnScrollListener.SCROLL_STATE_IDLE ) {
            tryShowTopRowAfterRefreshList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The same three values can be reported repeatedly; repeats are skipped so the checkers
        // run only on a real change.
        if ( checkedFirstVisibleItem == firstVisibleItem
                && checkedVisibleItemCount == visibleItemCount
                && checkedTotalItemCount == totalItemCount) {
            return;
        }

        checkedFirstVisibleItem = firstVisibleItem;
        checkedVisibleItemCount = visibleItemCount;
        checkedTotalItemCount = totalItemCount;

        ExceptionHandler.printLog(TAG, String.format(Locale.ENGLISH,
                "onScroll firstVisibleItem %1$d, visibleItemCount %2$d, totalItemCount %3$d"
                , firstVisibleItem, visibleItemCount, totalItemCount));

        /*
         * 리플래쉬 가용하면
         */
        if ( true == useRefreshList
                && false == gestureTrigger.isTriggering() ) {
            lowItemStateChecker.relayOnScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
        gestureTrigger.relayOnScroll(firstVisibleItem, visibleItemCount, totalItemCount,
                lowItemStateChecker.isLowItemState());
    }
    
    /**
     * Y position of the last ACTION_DOWN; pullToRefreshEffect compares against it to detect a
     * downward drag during a refresh.
     */
    private float pullFromY = 0;

    /**
     * Returning true consumes the event so the ListView does not scroll it. The steps run in
     * order: record the down position, let the overscroll effect claim the event, pass through
     * while a load runs, drop bad gestures, and only then relay to GestureTrigger.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (true == useRefreshList) {

            /*
             *  gesture 조작하고 리스트 요청 중에는 overscroll 관련 유지동작처리 
             */
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                pullFromY = event.getY();
            } 

            if (true == pullToRefreshEffect(event)) {
                return true;
            } 

            // During a load the event still reaches the ListView, but GestureTrigger does not see
            // it, so no release can start another request.
            if(true == onGoingRefreshList || true == onGoingMoreList) {
                return false;
            }
            
            // 부적절한 gesture 체크    
            if (true == filterInvalidAction(action)) {
                return true;
            }
            
            gestureTrigger.relayOnTouch(event);
        }

        return false;
    }

    /**
     * checkScroll is set only when GestureTrigger sees ACTION_DOWN. For example, if
     * OverHeadScroller consumed the DOWN, or the DOWN arrived during a load, the MOVE and UP that
     * follow are consumed here.
     */
    private boolean filterInvalidAction(int action) {
        boolean consume = false;

        // 스크롤 중이 아닐 때, 
        // move, up action 이 들어올 경우, 부적절한 제스쳐로 판단해 스킵한다.
        if (false == gestureTrigger.isCheckScroll() && (MotionEvent.ACTION_MOVE == action || MotionEvent.ACTION_UP == action)) {
            consume = true;
        }

        return consume;
    }
    
    /**
     * With no load triggering, OverHeadScroller alone decides. While triggering, DOWN is always
     * passed to it and consumed; other events go to it only during a refresh, when the finger has
     * moved down from the DOWN point and the edge row is first visible.
     */
    private boolean pullToRefreshEffect(MotionEvent event) {
        float curY = event.getY();

        // scrolltop or pullToRefresh gesture (transparent)
        if(null != overHeadScroller
                && false == gestureTrigger.isTriggering()) {

            if (true == overHeadScroller.relayOnTouch(event)) {
                return true;
            }
        } else {
            /* 
             * 트리거 중에는 DOWN과, 새로 고침 중 맨 위에서 아래로 당기는 동작만 처리한다.
             */
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                overHeadScroller.relayOnTouch(event);
                return true;
            } else if ( true == onGoingRefreshList
                    && pullFromY < curY 
                    && checkedFirstVisibleItem == 0 
                    && true == overHeadScroller.relayOnTouch(event)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when the context is not an ArtistBaseActivity or the activity is finishing; the
     * progress methods below then skip their activity work.
     */
    public ArtistBaseActivity getArtistBaseActivity() {
        ArtistBaseActivity activity = null;

        Context context = getContext();
        if (null != context && context instanceof ArtistBaseActivity) {
            activity = (ArtistBaseActivity) context;
            if ( activity.isFinishing() ) {
                activity = null;
            }
        }

        return activity;
    }
    
    public void showProgressState(DialogInterface.OnCancelListener cancelListener) {
        ArtistBaseActivity activity = getArtistBaseActivity();

        if ( null != activity ) {
            activity.showProgressState(cancelListener);
        }
    }
    
    /**
     * The cancel listener calls onBackPressed on the activity found at the moment of this call.
     */
    public void showProgressState() {
        final ArtistBaseActivity activity = getArtistBaseActivity();
    
        if ( null != activity ) {
            activity.showProgressState(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.onBackPressed();
                }
            });
        }
    }

    /**
     * notifyShowListCompleted runs even without an activity, so this always clears the trigger
     * state.
     */
    public void hideProgressState() {
        ArtistBaseActivity activity = getArtistBaseActivity();

        if ( null != activity ) {
            activity.hideProgressState();
        }

        notifyShowListCompleted();
    }

    /**
     * Picks the spinner from the running load: TOP_EDGE uses the header and FOOTER the footer,
     * while HEADER and NONE show none. Passing false disables the list while loading. Nothing
     * happens without an activity.
     */
    public void showInnerProgressState(boolean enableList) {
        if ( null != getArtistBaseActivity() ) {
            
            switch (gestureTrigger.getCallShowListAt()) {
            case TOP_EDGE :
                if (true == useRefreshList) {
                    headerProgressBar.setVisibility(View.VISIBLE);
                    headerTitle.setVisibility(View.INVISIBLE);
                }
                break;
            case FOOTER :
                if (true == isEnableMoreList() ) {
                    footerProgressBar.setVisibility(View.VISIBLE);
                }
                break;
            }
    
            setEnabled(enableList);
        }
    }
    
    /**
     * Unlike hideProgressState, this does nothing at all when there is no activity or it is
     * finishing, not even notifyShowListCompleted. After a refresh, showTopRow scrolls the pull
     * rows out of view again.
     */
    public void hideInnerProgressState() {
        if ( null != getArtistBaseActivity() ) {
            
            switch (gestureTrigger.getCallShowListAt()) {
            case TOP_EDGE :
                if (true == useRefreshList) {
                    headerProgressBar.setVisibility(View.INVISIBLE);
                    headerTitle.setVisibility(View.VISIBLE);
                    showTopRow();
                }
                break;
            case FOOTER :
                if ( true == isEnableMoreList() ) {
                    footerProgressBar.setVisibility(View.INVISIBLE);
                }
                break;

            }
    
            setEnabled(true);
            notifyShowListCompleted();
        }
    }

    /**
     * requestAt is not touched here, only the running load. The snap-back runnable is posted, so
     * it runs after onGoingRefreshList has been cleared below, which tryShowTopRowAfterRefreshList
     * needs.
     */
    private void resetTriggerState() {
        
        if(true == onGoingRefreshList){
            if(null != overHeadScroller) {
                overHeadScroller.showBounce();
            }
            
            post(new Runnable() {
                @Override
                public void run() {
                    tryShowTopRowAfterRefreshList();
                }
            });
        }
        
        onGoingRefreshList = false;
        onGoingMoreList = false;
        gestureTrigger.resetTrigger();
    }

    /**
     * The header is hidden now and shown again in a posted runnable; each change of
     * showHeaderRegion clears the scroll cache, so the positions are evaluated again after the new
     * layout.
     */
    public void notifyShowListCompleted() {
        if ( true == useRefreshList ) {
            // 강제로 header를 안보이게 처리한다.
            showHeaderRegion(false);
            setLastUpdateTime(System.currentTimeMillis());
        }

        resetTriggerState();        

        post(new Runnable(){
          
            @Override
            public void run() {
                if ( true == useRefreshList) {
                    showHeaderRegion(true);
                }
                
                requestLayout();
            }
        });
    }
    
    /**
     * Produces the prefix string, a space, and the time formatted with the pattern from resources
     * in the default locale; it does nothing unless refresh is used.
     */
    public void setLastUpdateTime(long timeInMillis) {
        if ( true == useRefreshList ) {
            String sdfPrefix = getContext().getString(R.string.format_last_update);
            SimpleDateFormat sdf = new SimpleDateFormat(
                    getContext().getString(R.string.format_last_update_time));
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeInMillis);

            headerLastUpdate.setText(sdfPrefix + " " + sdf.format(cal.getTime()));
        }
    }

    /**
     * Unlike showTopRow, this skips every header, including any a subclass added. It is posted so
     * that it runs after pending layout.
     */
    public void showFirstItemRow() {
        post(new Runnable() {
            
          @Override
          public void run() {
              showRow(getHeaderViewsCount(), false);
          }
        });
    }
    
    public void showTopRow() {
        post(new Runnable() {

            @Override
            public void run() {
                showRow(addedOervHeaderCount, false);
            }
        });
    }
    
    /**
     * Positions 0 and 1 are the edge and header rows; the selection is forced even if the list is
     * still moving.
     */
    private void tryShowTopRowAfterRefreshList(){
        if (true == useRefreshList
                && false == onGoingRefreshList
                && (checkedFirstVisibleItem == 0 || 1 == checkedFirstVisibleItem)
                ) {
            showRow(addedOervHeaderCount, true);
        }
    }
    
    /**
     * Skipped while a finger is down. When headers or footers exist, getAdapter returns the
     * wrapping adapter, whose count includes them, so the test asks for at least one row beyond
     * the headers. resetGesture then clears requestAt, so the next arrival at the edge or header
     * is handled again.
     */
    private void showRow(int position, boolean enforceSelection) {
        if(false == gestureTrigger.isCheckScroll()) {
            ListAdapter adapter = getAdapter();
    
            if(null != adapter && getHeaderViewsCount() < adapter.getCount()) {                
                /*
                 *  스크롤 중에는 강제할 때만 선택 위치를 옮긴다.
                 */
                if ( true == enforceSelection || this.scrollState == OnScrollListener.SCROLL_STATE_IDLE ) {
                    setSelection(position);
                }
                gestureTrigger.resetGesture();
                
                if(true == useRefreshList && null != overHeadScroller){
                    overHeadScroller.resetOverScrolled();
                }
            }
        }
    }
    
    
    public abstract void showList();
    /**
     * Implementations of showRefreshList and showMoreList must end by calling
     * notifyShowListCompleted, directly or through hideProgressState or hideInnerProgressState;
     * otherwise isTriggering stays true and no further loads fire.
     */
    public abstract void showRefreshList();    
    public abstract void showMoreList();


    /**
     * A null or "0" cursor hides the footer region and stops load-more.
     */
    public void setCursor(String cursor){
        this.cursor = cursor;
        checkHasMoreList();
    }

    public String getCursor(){
        // A null cursor is stored as "0", so later reads see the same value.
        if(null == cursor){
            cursor = "0";
        }
        return cursor;
    }
    
    private boolean hasMoreList = false;
    /**
     * For example, a cursor of "0" gives false and hides the footer region, and any other value
     * gives true and shows it.
     */
    public boolean checkHasMoreList(){
        if ("0".equals(getCursor())) {
            hasMoreList = false;
        } else {
            hasMoreList = true;
        }

        enableMoreList(hasMoreList);

        return hasMoreList;
    }

    /**
     * True only when posts has a non-null result whose item list is non-null and non-empty; posts
     * itself must not be null.
     */
    protected boolean hasItem(Context context, Posts posts){
        boolean hasItem = false;
        Result result = null;
        List<?> items = null;

        result = posts.getResult();
        if( null != result){
            items = result.getItems();
            if(null != items && items.size() > 0){
                hasItem = true;
            }
        }
        return hasItem;
    }
    
    /**
     * One FrameLayout, added to the parent on first use and set as this list's empty view, so it
     * appears only when the adapter is null or empty. It holds both the error and the no-data
     * view, with at most one of them visible.
     */
    private FrameLayout emptySlot = null;

    private View errorView = null;
    /**
     * The first call needs this list to be attached to a ViewGroup parent. It hides the no-data
     * view and inflates the error view only once.
     */
    public View setErrorState() {
        if(emptySlot == null){
            emptySlot = new FrameLayout(getContext());
            emptySlot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            ((ViewGroup)getParent()).addView(emptySlot);
            setEmptyView(emptySlot);
        }
        if ( null != noDataView ) {
            noDataView.setVisibility(View.GONE);
        }
        if ( null == errorView ) {
            errorView = LayoutInflater.from(getContext()).inflate(R.layout.common_fail, null);
            errorView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            emptySlot.addView(errorView);
        }
        errorView.setVisibility(View.VISIBLE);
        return errorView;
    }

    private View noDataView = null;
    /**
     * Mirrors setErrorState: it hides the error view and inflates the no-data view only once.
     */
    public View setEmptyState(){
        
        if(emptySlot == null){
            emptySlot = new FrameLayout(getContext());
            emptySlot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            ((ViewGroup)getParent()).addView(emptySlot);
            setEmptyView(emptySlot);
        }
    
        if ( null != errorView ) {
            errorView.setVisibility(View.GONE);
        }
        if (noDataView == null){
            noDataView = LayoutInflater.from(getContext()).inflate(R.layout.cafe_no_item, null);
            noDataView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            emptySlot.addView(noDataView);
        }
        noDataView.setVisibility(View.VISIBLE);
        
        return noDataView;
    }
}

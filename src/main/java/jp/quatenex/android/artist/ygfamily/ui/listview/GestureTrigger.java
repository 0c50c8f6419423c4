/*
 * Turns CommonListView's scroll positions and touch events into refresh and load-more requests.
 * relayOnScroll fires a more-load as soon as the last row is visible. Otherwise
 * checkFirstItemShowState records in requestAt whether the edge (row 0) or the header (row 1) is
 * showing, and relayOnTouch acts on that when the finger lifts. checkScroll tracks whether a
 * finger is down, from ACTION_DOWN until UP or CANCEL.
 */
package jp.quatenex.android.artist.ygfamily.ui.listview;

import android.view.MotionEvent;

/**
 * requestAt is the target of the current gesture; callShowListAt is the load now running.
 * isTriggering stays true until resetTrigger, and no refresh or more-load fires meanwhile.
 */
public class GestureTrigger {

    private final String TAG = "GestureTrigger";

    public interface TriggerListener {
        public void triggerShowRefreshList();
        public void triggerShowMoreList();
    }

    private CommonListView listView;

    private ListViewConstant.POSITION requestAt = ListViewConstant.POSITION.NONE;
    private ListViewConstant.POSITION callShowListAt =  ListViewConstant.POSITION.NONE;

    /**
     * While true, CommonListView.showRow does not move the list and filterInvalidAction lets
     * events through.
     */
    private boolean checkScroll = false;

    /**
     * Without a listener, requestAt still changes, but callShowListAt is never set, so nothing
     * counts as triggering.
     */
    TriggerListener triggerListener = null;

    public GestureTrigger(CommonListView listView) {
        this.listView = listView;
    }

    public void setTriggerListener(TriggerListener triggerListener) {
        this.triggerListener = triggerListener;
    }
    
    public void setRequestAt(ListViewConstant.POSITION requestAt) {
        this.requestAt = requestAt;
    }

    public ListViewConstant.POSITION getRequestAt() {
        return requestAt;
    }
    
    public void setCallShowListAt(ListViewConstant.POSITION requestAt) {
        callShowListAt = requestAt;
    }

    public ListViewConstant.POSITION getCallShowListAt() {
        return callShowListAt;
    }
    
    public void resetGesture() {
        requestAt = ListViewConstant.POSITION.NONE;
    }
    
    public void resetTrigger() {
        callShowListAt = ListViewConstant.POSITION.NONE;
    }

    public boolean isTriggering() {
        return ListViewConstant.POSITION.NONE != callShowListAt;
    }

    public boolean isCheckScroll() {
        return checkScroll;
    }

    public void relayOnScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount,
            boolean isLowItemState) {

        // 마지막 항목까지 보이면 More 목록을 요청한다.
        if ( totalItemCount == (firstVisibleItem + visibleItemCount) && false == isLowItemState) {
            // Fires once per arrival at the bottom; requestAt must change and no load may be running
            // before another more-load can fire.
            if (false == isTriggering() && ListViewConstant.POSITION.FOOTER != requestAt) {
                requestAt = ListViewConstant.POSITION.FOOTER;

                if(null != triggerListener) {
                    callShowListAt = ListViewConstant.POSITION.FOOTER;
                    triggerListener.triggerShowMoreList();
                }
            }
        } else {

            checkFirstItemShowState(firstVisibleItem);
        }
    }

    /**
     * On a release with no load running, TOP_EDGE starts a refresh and HEADER, released before the
     * edge was reached, scrolls back to the top row. requestAt is cleared in both cases, so the
     * next release needs a fresh scroll into position.
     */
    public void relayOnTouch(MotionEvent event) {

        int action = event.getAction();

        // 스크롤 체킹은 touch 이벤트에서 체크 된다.
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            checkScroll = true;
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            checkScroll = false;
            break;
        }

        if (false == isTriggering() && MotionEvent.ACTION_UP == action) {

            ListViewConstant.POSITION position = requestAt;
            switch (position) {
            case TOP_EDGE:
                if(null != triggerListener) {
                    callShowListAt = ListViewConstant.POSITION.TOP_EDGE;
                    triggerListener.triggerShowRefreshList();
                }
                break;
            case HEADER:
                listView.showTopRow();
                break;
            }
            requestAt = ListViewConstant.POSITION.NONE;
        }
    }

    /*
     * 첫 번째로 보이는 항목에 따라 요청 위치를 정한다.
     */
    public void checkFirstItemShowState(int firstVisibleItem) {
        // With refresh unused, requestAt never becomes TOP_EDGE or HEADER, so a release never
        // starts a refresh.
        if ( false == listView.isUseRefreshList() ) {                
            requestAt = ListViewConstant.POSITION.NONE;
            
        }else {
            switch (firstVisibleItem) {
            
            // TOP_EDGE
            case 0:
                // Acts only when requestAt changes, so the title and the snap-back happen once
                // each time the row comes into view.
                if (ListViewConstant.POSITION.TOP_EDGE != requestAt) {
                    requestAt = ListViewConstant.POSITION.TOP_EDGE;
                    
                    if(true == listView.isUseRefreshList()) {
                        listView.setHeaderTitle(requestAt);

                        /*
                         * 터치 중이 아닐 때 첫 행으로 보정한다.
                         */
                        if (false == checkScroll) {
                            listView.showTopRow();
                        }
                    }
                }
                break;
                
            // HEADER
            case 1:
                if (ListViewConstant.POSITION.HEADER != requestAt) {
                    requestAt = ListViewConstant.POSITION.HEADER;
                    
                    if(true == listView.isUseRefreshList()) {
                        listView.setHeaderTitle(requestAt);

                        /*
                         * 터치 중이 아닐 때 첫 행으로 보정한다.
                         */
                        if (false == checkScroll) {
                            listView.showTopRow();
                        }
                    }
                }

                break;
                
            default:
                if (ListViewConstant.POSITION.NONE != requestAt) {
                    requestAt = ListViewConstant.POSITION.NONE;
                }

                break;
            }
        }
    }

}

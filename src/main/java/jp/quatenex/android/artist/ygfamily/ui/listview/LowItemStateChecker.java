/*
 * Fed from the list's scroll callback. relayOnScroll works out whether the list can overflow. If
 * it can, it clears the state and the padding. If not, it adds up the heights of the visible
 * children below the headers and hands the shortfall to applyPadding. applyPadding remembers the
 * last height it applied and skips repeats. invalidatePadding forgets that height.
 */
package jp.quatenex.android.artist.ygfamily.ui.listview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Detects the "low item" state: the rows below the two refresh headers don't fill the list.
 * Then no more-load is asked for, and the footer padding grows by the missing height so the
 * list can still scroll the refresh headers out of view.
 */
public class LowItemStateChecker {

    private final CommonListView listView;

    private boolean lowItemState = false;
    /**
     * -1 never matches a real height, so the first applyPadding after construction or
     * invalidatePadding always lays out.
     */
    private int paddingHeight = -1;

    public LowItemStateChecker(CommonListView listView) {
        this.listView = listView;
    }

    public boolean isLowItemState() {
        return lowItemState;
    }

    /**
     * Makes the next relayOnScroll apply the padding even if its height did not change.
     */
    public void invalidatePadding() {
        paddingHeight = -1;
    }

    public void relayOnScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        final int headerCount = listView.getOverscrollHeaderCount();
        // Inner height of the list: its padding does not count as room for rows.
        final int listHeight = listView.getHeight() - listView.getPaddingTop() - listView.getPaddingBottom();
        // Rows above the screen below the headers mean the rows already overflow the list.
        if (listHeight <= 0 || firstVisibleItem > headerCount
                || firstVisibleItem + visibleItemCount < totalItemCount) {
            lowItemState = false;
            applyPadding(0);
            return;
        }

        // The padding laid out now is not a row.
        final ViewGroup footerPadding = listView.getFooterPadding();
        // Example: the visible children past the headers sum to 500, of which the footer padding
        // is 200. rowsHeight is then 300, and in a 1000-high list the padding becomes 700.
        int rowsHeight = footerPadding != null ? -footerPadding.getHeight() : 0;
        for (int i = 0; i < listView.getChildCount(); i++) {
            // Maps child index to adapter position; only children at or past headerCount are rows
            // or the padding.
            if (firstVisibleItem + i >= headerCount) {
                View child = listView.getChildAt(i);
                rowsHeight += child.getHeight();
            }
        }

        lowItemState = rowsHeight < listHeight;
        applyPadding(lowItemState ? listHeight - rowsHeight : 0);
    }

    private void applyPadding(int height) {
        final ViewGroup footerPadding = listView.getFooterPadding();
        // An unchanged height is not set again, so scroll callbacks don't request a layout each
        // time.
        if (footerPadding == null || height == paddingHeight) {
            return;
        }
        paddingHeight = height;
        ViewGroup.LayoutParams lp = footerPadding.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            footerPadding.setLayoutParams(lp);
        } else {
            // Without layout params, only a minimum height can hold the padding open.
            footerPadding.setMinimumHeight(height);
        }
    }
}

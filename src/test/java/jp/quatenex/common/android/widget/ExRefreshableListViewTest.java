/*
 * Puts an ExRefreshableListView holding three rows into an activity and counts last-item-visible
 * reports across layout passes. It shows that the report fires once and stays quiet while no more
 * data exists. It fires again only after more data is announced. The footer's loading row is shown
 * and hidden by the list's own calls.
 */
package jp.quatenex.common.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.cafe.R;

@RunWith(RobolectricTestRunner.class)
public class ExRefreshableListViewTest {
    private ExRefreshableListView listView;
    /**
     * Incremented by the listener on every last-row report.
     */
    private int lastItemReports;

    @Before
    public void setUp() {
        // setup() runs the activity lifecycle so the list can attach to a window and lay out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new ExRefreshableListView(activity);
        listView.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            public void onLastItemVisible() { lastItemReports++; }
        });
        activity.setContentView(listView);
        // Three short rows fit on screen, so the first layout already shows the last row.
        relayout();
    }

    private void relayout() {
        listView.getRefreshableView().requestLayout();
        // Idling the main looper runs the layout pass that requestLayout scheduled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View loadingRow() {
        // The loading row lives inside the list, so it is looked up there by id.
        return listView.getRefreshableView().findViewById(R.id.refresh_loading_layout);
    }

    @Test
    public void theLastRowIsReportedOnceUntilMoreDataIsAnnounced() {
        assertEquals(View.GONE, loadingRow().getVisibility());
        assertEquals(1, lastItemReports);
        // A second layout with nothing changed must not report the same last row again.
        relayout();
        assertEquals(1, lastItemReports);

        // Shows the loading row inside the list.
        listView.showFooterView();
        assertEquals(View.VISIBLE, loadingRow().getVisibility());
        // With no more data, another layout still reports nothing.
        listView.setIsMoreDataExist(false);
        relayout();
        assertEquals(1, lastItemReports);
        // Announcing more data re-arms the report, so the next layout counts it: 1 becomes 2.
        listView.setIsMoreDataExist(true);
        assertTrue(listView.isMoreDataExist());
        relayout();
        assertEquals(2, lastItemReports);

        // Ending the refresh hides the loading row again.
        listView.onRefreshCompleteEnd();
        assertEquals(View.GONE, loadingRow().getVisibility());
    }
}

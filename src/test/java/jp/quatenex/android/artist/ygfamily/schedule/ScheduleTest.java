/*
 * Checks the schedule list and its screens against the server: the default all-artists list,
 * filtering by one artist through the dropdown, an artist with no rows, the detail page, and the
 * map it opens. titles() flattens the list adapter into a list of titles where "-" marks a header
 * row, so each list is compared in one assertion. withText() and pick() work the dropdown through
 * its visible text, and last() returns the newest logged request for a path, which is what query
 * and body checks read. Other tests cover the map's fallback when coordinates are empty, and the
 * retry button after a failed load.
 */
package jp.quatenex.android.artist.ygfamily.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.Await;
import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.model.schedule.ScheduleItems;
import standin.StandInServer;
import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Header rows (isTitle) become "-" so grouping shows in the list; entries that are not
     * ScheduleItems are skipped, and a null adapter gives an empty list, which the empty-artist
     * wait relies on.
     */
    private static List<String> titles(ScheduleListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ScheduleItems) {
                titles.add(((ScheduleItems) item).isTitle() ? "-" : ((ScheduleItems) item).getTitle());
            }
        }
        return titles;
    }

    /**
     * Depth-first search in child order, returning the first TextView whose text matches exactly,
     * or null; pick() then throws if the entry is missing.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the dropdown by its title and picks an entry. */
    private static void pick(Activity screen, String entry) {
        View dropdown = screen.findViewById(R.id.dropdownMenuLayout);
        // Clicking the title opens the dropdown, so the entries are in the view tree before
        // withText searches it.
        dropdown.findViewById(R.id.dropdownMenuTitle).performClick();
        withText(dropdown, entry).performClick();
    }

    private StandInServer.Req last(String path) {
        // If no request matched the path, the get below is given index -1 and throws.
        List<StandInServer.Req> hits = server.server().received.stream().filter(r -> r.path.equals(path)).toList();
        return hits.get(hits.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private Activity openFromMenu() {
        Class<? extends Activity> cls = ArtistApplication.getInstance().getNavigatorClass("schedulelist");
        // Opened with the extra parameters set to schedule and the reorder-to-front flag, without
        // a component in the intent.
        Intent intent = new Intent().putExtra("parameters", "schedule").setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void dropdownFiltersAnArtistAndThePlaceOpensOnTheMap() {
        Activity screen = openFromMenu();
        ScheduleListView list = screen.findViewById(R.id.scheduleListView);
        // The last row of the default list is awaited, so the comparison below sees the whole
        // list.
        Await.until(() -> titles(list).contains("BIGBANG radio show"));
        // all artists, from today on, earliest first
        assertEquals(List.of("-", "2NE1 fan meeting", "-", "BIGBANG concert", "-", "BIGBANG radio show"), titles(list));
        // The all-artists request names board 2001 in its body.
        assertTrue(last("/api/artist/schedule/posts/fromToday").body().contains("\"2001\""));

        pick(screen, "BIGBANG");
        // One artist's list comes from that artist's own endpoint, and it also holds a past show
        // the all-artists list left out.
        Await.until(() -> titles(list).contains("BIGBANG past show"));
        assertEquals(List.of("-", "BIGBANG radio show", "-", "BIGBANG concert", "-", "BIGBANG past show"), titles(list));
        // The cursor is compared as the exact query string.
        assertEquals("4102411584662", last("/api/2001/schedule/posts").query.get("timestampCursor"));
        // an artist with no schedules leaves no rows of the one before
        pick(screen, "SE7EN");
        // Waiting for an empty list shows the rows of the previous artist were cleared.
        Await.until(() -> titles(list).isEmpty());

        pick(screen, "ALL");
        Await.until(() -> titles(list).contains("2NE1 fan meeting"));
        // Six entries again: three headers and three events.
        assertEquals(6, titles(list).size());

        // Row 3 after the headers is the fourth list entry, BIGBANG concert, whose id 1201 is
        // checked below.
        int row = list.getHeaderViewsCount() + 3;
        list.performItemClick(null, row, row);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("1201", open.getStringExtra("id"));
        ScheduleActivity page = Robolectric.buildActivity(ScheduleActivity.class, open).setup().get();
        ScheduleView view = page.findViewById(R.id.scheduleView);
        View place = null;
        // Detail rows without the map button return null from findViewById, so the loop stops at
        // the first row that has one.
        for (int i = 0; place == null && i < view.getOriginAdapter().getCount(); i++) {
            place = view.getOriginAdapter().getView(i, null, view).findViewById(R.id.scheduleEndMapBtn);
        }
        place.performClick();
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(ScheduleMapActivity.class.getName(), map.getComponent().getClassName());

        ScheduleMapActivity mapScreen = Robolectric.buildActivity(ScheduleMapActivity.class, map).setup().get();
        assertEquals("25 Olympic-ro, Seoul", ((TextView) mapScreen.findViewById(R.id.info)).getText().toString());
        MapView mapView = (MapView) ((ViewGroup) mapScreen.findViewById(R.id.schedule_map)).getChildAt(0);
        assertEquals(new GeoPoint(37515600, 127072700), mapView.getMapCenter());
        assertEquals(18, mapView.getZoomLevel());
        // Zooms in one step per click until the map is at its maximum, where the zoom-in button
        // switches to its disabled image.
        while (mapView.getZoomLevel() < mapView.getMaxZoomLevel()) {
            mapScreen.findViewById(R.id.zoom_in).performClick();
        }
        assertEquals(R.drawable.map_btn_zoom_in_disable,
                shadowOf(((android.widget.ImageView) mapScreen.findViewById(R.id.zoom_in)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mapWithoutCoordinatesShowsSeoul() {
        // Empty strings, not missing extras, are given for the coordinates and address.
        Intent intent = new Intent().putExtra("lat", "").putExtra("lng", "").putExtra("addr", "");
        ScheduleMapActivity mapScreen = Robolectric.buildActivity(ScheduleMapActivity.class, intent).setup().get();
        MapView mapView = (MapView) ((ViewGroup) mapScreen.findViewById(R.id.schedule_map)).getChildAt(0);
        // With no coordinates the map falls back to this center and to zoom 6, not the 18 used
        // when a place is known.
        assertEquals(new GeoPoint(37566535, 126977969), mapView.getMapCenter());
        assertEquals(6, mapView.getZoomLevel());
    }

    @Test
    public void failedListOffersRetry() {
        // Board rows are removed so the first list load ends in the retry state.
        server.server().store.remove("boards", "name", "schedule_bigbang");
        for (int id = 2002; id <= 2021; id++) {
            server.server().store.remove("boards", "id", String.valueOf(id));
        }
        Activity screen = openFromMenu();
        ScheduleListView list = screen.findViewById(R.id.scheduleListView);
        Await.until(() -> screen.findViewById(R.id.retryButton) != null && screen.findViewById(R.id.retryButton).isShown());

        // The store is reset to its seeded rows, so the retry request succeeds and the list fills.
        server.server().store.reset();
        screen.findViewById(R.id.retryButton).performClick();
        Await.until(() -> titles(list).contains("BIGBANG radio show"));
    }
}

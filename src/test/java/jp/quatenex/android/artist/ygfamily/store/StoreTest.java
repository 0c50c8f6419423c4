/*
 * Opens the store list through the navigator class the app maps to "storelist" and checks it
 * against posts of board 1030 on the rule's server. titles reads item titles straight from the
 * adapter and skips entries of other types, so checks do not depend on row layout. addItem writes
 * a post into the store, which takes effect on the next request; that is why tests change data
 * either before opening or before a refresh or next-page load. The tests cover opening an item's
 * store page, a menu refresh, an empty board and a failing second page.
 */
package jp.quatenex.android.artist.ygfamily.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.Await;
import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.model.store.StoreItems;
import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * A null adapter gives an empty list, so Await can poll before the adapter is set; the
     * instanceof check drops any adapter entries that are not StoreItems.
     */
    private static List<String> titles(StoreListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof StoreItems) {
                titles.add(((StoreItems) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /**
     * created is a fixed base plus the id, so a higher id always gives a later created value.
     */
    private void addItem(long id, String title) {
        JsonObject post = new JsonObject();
        post.addProperty("id", id);
        post.addProperty("boardId", 1030);
        post.addProperty("owner", "u-ken");
        post.addProperty("created", 1765000000000L + id);
        post.addProperty("title", title);
        post.addProperty("storeUrl", "http://localhost:18080/store/" + id);
        server.server().store.insert("posts", post);
    }

    @SuppressWarnings("unchecked")
    private StoreListActivityTypeA openFromMenu() {
        // The concrete class comes from the app's navigator map; the cast throws
        // ClassCastException if "storelist" maps to anything other than StoreListActivityTypeA.
        Class<? extends Activity> cls = ArtistApplication.getInstance().getNavigatorClass("storelist");
        Intent intent = new Intent().putExtra("parameters", "store").setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return (StoreListActivityTypeA) Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void itemOpensItsStorePageAndMenuRefreshReloads() {
        StoreListActivityTypeA screen = openFromMenu();
        StoreListView list = screen.findViewById(R.id.storeListView);
        Await.until(() -> titles(list).size() == 2);
        assertEquals(List.of("Tour photobook", "Winter hoodie"), titles(list));

        // Header views shift adapter positions, so the first item sits at the header count, or at
        // 0 when there are none.
        int row = list.getHeaderViewsCount();
        list.performItemClick(null, row, row);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // 1302 is the id of the first row, Tour photobook, and the intent carries the storeUrl
        // that addItem-style posts hold for that id.
        assertEquals("http://localhost:18080/store/1302", open.getDataString());

        addItem(1303, "Light stick");
        // Menu item id 1 is handled as a refresh; onMenuItemClick must return true to show the
        // click was consumed.
        assertTrue(screen.onMenuItemClick(new RoboMenuItem(1)));
        // Three titles show the list was fetched again from the server, since the new post was
        // only added to the store.
        Await.until(() -> titles(list).size() == 3);
        assertEquals("Light stick", titles(list).get(0));
    }

    @Test
    public void emptyStoreShowsNoRows() {
        server.server().store.remove("posts", "boardId", "1030");
        StoreListActivityTypeA screen = openFromMenu();
        StoreListView list = screen.findViewById(R.id.storeListView);
        // Waiting first for the request and then for the progress indicator to hide makes sure the
        // empty answer has been applied, not that loading has yet to start.
        Await.until(() -> server.server().received.stream().anyMatch(r -> r.path.equals("/api/1030/posts")));
        Await.until(() -> !screen.findViewById(R.id.title_progress).isShown());
        assertEquals(List.of(), titles(list));
        // No retry button exists in the view tree, so an empty board is not handled as an error.
        assertEquals(null, screen.findViewById(R.id.retryButton));
    }

    @Test
    public void failedNextPageShowsErrorToast() {
        // With twenty more posts the first page stops at 20 rows, which leaves a next page to
        // load.
        for (int i = 0; i < 20; i++) {
            addItem(1400 + i, "Item " + i);
        }
        StoreListActivityTypeA screen = openFromMenu();
        StoreListView list = screen.findViewById(R.id.storeListView);
        Await.until(() -> titles(list).size() == 20);
        // Deleting the board itself, not its posts, makes the next-page request fail while the
        // first page stays on screen.
        server.server().store.remove("boards", "id", "1030");
        // past the interval in which the app holds back a repeated toast (an earlier test may have shown it)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        // Calls the list's next-page load directly instead of scrolling to the end.
        list.showMoreList();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.error_40404), ShadowToast.getTextOfLatestToast());
    }
}

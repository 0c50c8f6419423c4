/*
 * Robolectric tests for the news screens, run against a server rule that serves posts from its
 * store and logs every request. They cover the life tab's list, paging past a cursor, opening a
 * page from a news link, a media row without a type, and an adapter used without any list. The
 * list tests poll with Await.until because rows arrive from the server asynchronously. The link
 * tests instead put the post into ShareData under its id before the activity starts, then drain
 * the main looper.
 */
package jp.quatenex.android.artist.ygfamily.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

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
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.newinfo.NewInfoActivity;
import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Supplies the server whose store the second test fills and whose received log the assertions
     * read.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /** Titles of the list's rows (date rows included), in order. */
    private static List<String> titles(NewsListView list) {
        // Rows whose isTitle() is true are written as "-". Entries that are not MixItems, or a
        // missing adapter, add nothing, so a list that has not loaded gives an empty result.
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MixItems) {
                titles.add(((MixItems) item).isTitle() ? "-" : ((MixItems) item).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void lifeTabListsPostsNewestFirstAndOpensThePage() {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> newinfo = ArtistApplication.getInstance().getNavigatorClass("newinfo");
        Activity tabs = Robolectric.buildActivity(newinfo).setup().get();
        // Clicking the third tab button must select tab index 2 and mark that button as selected.
        tabs.findViewById(R.id.btnNewInfoTab3).performClick();
        assertEquals(2, ((NewInfoActivity) tabs).getTabHost().getCurrentTab());
        assertTrue(tabs.findViewById(R.id.btnNewInfoTab3).isSelected());
        // the tab's content, started as the third tab starts it
        Intent tab = new Intent(tabs, NewsListActivity.class).putExtra("parameters", "yglife:title_yglife:yglifetab")
                .putExtra("from", "newinfo").putExtra("newInfoNstatId", "nli.yglifetab");
        // Built from the extras the third tab uses, so the list activity can be driven directly.
        NewsListActivity life = Robolectric.buildActivity(NewsListActivity.class, tab).setup().get();
        NewsListView list = life.findViewById(R.id.newsListView);
        // Waits for the last expected title before comparing the whole list, since the rows come
        // from the server asynchronously.
        Await.until(() -> titles(list).contains("Studio day"));
        assertEquals(List.of("-", "Birthday party", "Studio day"), titles(list));

        // Adapter positions include header views. Adding 1 skips the date row and reaches the
        // first post, whose like count must read 3.
        TextView likes = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.listLikeCount);
        assertEquals("3", likes.getText().toString());
        // Adding 2 reaches the second post. The click must start NewsActivity carrying that post's
        // id, 1101.
        int row = list.getHeaderViewsCount() + 2;
        list.performItemClick(list.getChildAt(0), row, row);
        Intent open = shadowOf(life).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1101", open.getStringExtra("id"));

        NewsActivity page = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        NewsView view = page.findViewById(R.id.newsview);
        // header, an image, a video, the body
        List<Integer> types = new ArrayList<>();
        view.getOriginAdapter().getData().forEach(m -> types.add(m.getType()));
        // Only the first four row types are compared, so rows after them may vary.
        assertEquals(List.of(11, 12, 12, 13), types.subList(0, 4));
        TextView title = view.getOriginAdapter().getView(0, null, view).findViewById(R.id.newsEndTitle);
        assertEquals("Studio day", title.getText().toString());
        // Opening the page must also request the post itself; the test waits until the server has
        // logged that path.
        Await.until(() -> server.server().received.stream().anyMatch(r -> r.path.equals("/api/post/1101")));
    }

    @Test
    public void morePostsComeAfterTheCursor() {
        // Twenty-one posts with ids 1501 to 1521 on board 1003, each created one millisecond after
        // the one before.
        for (int i = 1; i <= 21; i++) {
            JsonObject post = new JsonObject();
            post.addProperty("id", 1500 + i);
            post.addProperty("boardId", 1003);
            post.addProperty("owner", "u-ken");
            post.addProperty("created", 1764950000000L + i);
            post.addProperty("openable", true);
            post.addProperty("title", "Extra " + i);
            server.server().store.insert("posts", post);
        }
        Intent intent = new Intent().putExtra("parameters", "yglife:title_yglife:yglifetab");
        NewsListActivity life = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
        NewsListView list = life.findViewById(R.id.newsListView);
        Await.until(() -> titles(list).contains("Extra 3"));
        // Date rows are excluded before counting; the first page must hold exactly 20 posts.
        assertEquals(20, titles(list).stream().filter(t -> !t.equals("-")).count());

        // After the next page arrives and date rows are removed, indexes 19 to 22 must read Extra
        // 2, Extra 1, then the two posts already in the server's store.
        list.showMoreList();
        Await.until(() -> titles(list).contains("Studio day"));
        List<String> rows = titles(list);
        rows.removeIf(t -> t.equals("-"));
        assertEquals(List.of("Extra 2", "Extra 1", "Birthday party", "Studio day"), rows.subList(19, 23));
        // The next-page request goes to board 1003's posts path with cursor 1501, the id the loop
        // gave Extra 1.
        assertTrue(server.server().received.stream().anyMatch(r -> r.path.equals("/api/1003/posts") && "1501".equals(r.query.get("cursor"))));
    }

    @Test
    public void tickerLinkOpensThePage() {
        // The post id travels in the link's query, and the same id is used as the ShareData tag
        // just below.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("news://jp.quatenex.android.artist.ygfamily?id=1102"));
        MixItems item = new com.google.gson.Gson().fromJson("{\"id\":\"1102\",\"title\":\"Birthday party\",\"created\":\"1764960000000\",\"text\":\"Thank you for the wishes!\",\"medias\":[]}", MixItems.class);
        jp.quatenex.android.artist.ygfamily.common.ShareData.getInstance().setTag("1102", item);
        NewsActivity page = Robolectric.buildActivity(NewsActivity.class, link).setup().get();
        NewsView view = page.findViewById(R.id.newsview);
        // Runs what the activity posted to the main thread, so the first row exists before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView title = view.getChildAt(0).findViewById(R.id.newsEndTitle);
        assertEquals("Birthday party", title.getText().toString());
        // a long press on the body offers to copy it
        page.findViewById(R.id.newsEndContents).performLongClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mediaWithoutATypeShowsOnlyItsThumbnail() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("news://jp.quatenex.android.artist.ygfamily?id=1102"));
        // A media entry whose type is empty must still give a type-12 row at position 1, right
        // after the first row, drawn as a MediaThumbnailView.
        MixItems item = new com.google.gson.Gson().fromJson("{\"id\":\"1102\",\"title\":\"Birthday party\",\"created\":\"1764960000000\",\"text\":\"Thank you!\","
                + "\"medias\":[{\"type\":\"\",\"thumbnailProxyUrl\":\"http://localhost:18080/img/none\"}]}", MixItems.class);
        jp.quatenex.android.artist.ygfamily.common.ShareData.getInstance().setTag("1102", item);
        NewsActivity page = Robolectric.buildActivity(NewsActivity.class, link).setup().get();
        NewsView view = page.findViewById(R.id.newsview);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(12, view.getOriginAdapter().getData().get(1).getType());
        assertTrue(view.getOriginAdapter().getView(1, null, view) instanceof jp.quatenex.android.artist.ygfamily.ui.widget.MediaThumbnailView);
    }

    @Test
    public void anAdapterMadeBeforeItsListDrawsTheRowsItIsGiven() {
        MixItems item = new com.google.gson.Gson().fromJson("{\"id\":\"1102\",\"title\":\"Birthday party\",\"created\":\"1764960000000\",\"openable\":true,\"medias\":[]}", MixItems.class);
        // A null second constructor argument and, below, a null parent: rows are drawn with no
        // list view at all, and setItem alone must be enough for position 0 to show its title.
        NewsListAdapter adapter = new NewsListAdapter(ArtistApplication.getInstance(), null);
        adapter.setItem(new ArrayList<>(List.of(item)));

        TextView title = adapter.getView(0, null, null).findViewById(R.id.listTitle);
        assertEquals("Birthday party", title.getText().toString());
    }
}

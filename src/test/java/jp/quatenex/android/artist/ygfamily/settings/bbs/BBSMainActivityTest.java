/*
 * Drives the Settings screen into the notice board under Robolectric and checks it against the
 * in-process server that the rule starts and seeds. openFromSettings clicks the Notice row, takes
 * the intent Settings started and builds BBSMainActivity from it. loadedList then waits for the
 * root view's list to show rows and lays them out so row views can be read and clicked. shownTexts
 * walks any view tree for visible text, which the tests use both to check row order and to find a
 * notice body. Store edits must come before the step that reads them: before opening for the empty
 * case, and after loading for the removed notice.
 */
package jp.quatenex.android.artist.ygfamily.settings.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jp.quatenex.android.artist.ygfamily.Await;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.settings.SettingsActivity;
import jp.quatenex.common.android.bbsnotice.view.BBSRootView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/** Settings → Notice: the notice board lists the server's notices; a row opens to its body. */
@RunWith(RobolectricTestRunner.class)
public class BBSMainActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own rule
     * object; every test reads and edits the store through server().
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * Going through Settings means the activity is built from the intent the app itself sends, and
     * the assert fails early if the Notice row starts some other screen.
     */
    private BBSMainActivity openFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settingNotice).findViewById(R.id.settingItemLayout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(BBSMainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BBSMainActivity.class, next).setup().get();
    }

    /**
     * The board's root view is taken as the first child of the content frame; the cast throws
     * ClassCastException if a different view sits there.
     */
    private static BBSRootView root(BBSMainActivity activity) {
        return (BBSRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Depth-first in child order, so texts come out in tree order; isShown is false when the view
     * or any ancestor is hidden, and children of a hidden group are still visited but their texts
     * are skipped the same way.
     */
    private static List<String> shownTexts(View v) {
        List<String> texts = new ArrayList<>();
        if (v.isShown() && v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts.addAll(shownTexts(((ViewGroup) v).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Waits until the list is visible with at least one adapter row; populateItems then makes the
     * ListView create its row views, without which getChildAt returns null and shownTexts finds no
     * row text.
     */
    private static ListView loadedList(BBSMainActivity activity) throws Exception {
        ListView list = root(activity).getListView();
        Await.until(() -> list.isShown() && list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void listsTheNoticesNewestFirstAndOpensOneToItsBody() throws Exception {
        BBSMainActivity activity = openFromSettings();
        ListView list = loadedList(activity);

        // Two notices are listed, and no notice body appears before a row is opened.
        assertEquals(2, list.getAdapter().getCount());
        List<String> texts = shownTexts(list);
        assertTrue(texts.indexOf("Server maintenance") < texts.indexOf("Welcome"));
        assertFalse(String.join("|", texts).contains("Enjoy the news."));

        // Child 1 is the second row, Welcome, because the maintenance notice is listed first.
        list.getChildAt(1).performClick();
        Await.until(() -> String.join("|", shownTexts(list)).contains("Welcome to the app.\nEnjoy the news."));
        // The document request is accepted with or without a trailing slash; 101 is the id of the
        // Welcome notice in the store.
        assertTrue(server.server().received.stream().anyMatch(r -> r.path.equals("/bbsnotice/mobile/document/ygfamily/en/101/")
                || r.path.equals("/bbsnotice/mobile/document/ygfamily/en/101")));
    }

    @Test
    public void aNoticeGoneFromTheServerClosesWithAToast() throws Exception {
        BBSMainActivity activity = openFromSettings();
        ListView list = loadedList(activity);
        // Removing id 101 after the list has loaded keeps the row on screen while the document
        // request for it fails.
        server.server().store.remove("bbsNotices", "id", "101");

        list.getChildAt(1).performClick();
        Await.until(() -> ShadowToast.getLatestToast() != null);
        // The app shows its generic server error here, not a message specific to a missing notice.
        assertEquals("Server error.\nPlease try again later.", ShadowToast.getTextOfLatestToast());
        // Re-populating reads the rows as they stand after the failed open, so the check proves
        // the body was never expanded.
        shadowOf(list).populateItems();
        assertFalse(String.join("|", shownTexts(list)).contains("Enjoy the news."));
    }

    @Test
    public void noNoticesShowsTheEmptyPane() throws Exception {
        // Removed before the activity opens, so the very first list request already answers with
        // no notices for the service.
        server.server().store.remove("bbsNotices", "service", "ygfamily");
        BBSMainActivity activity = openFromSettings();

        Await.until(() -> shownTexts(root(activity)).contains("No Notices."));
        // The empty pane takes the list's place: the list itself is not shown.
        assertFalse(root(activity).getListView().isShown());
    }
}

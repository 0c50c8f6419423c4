/*
 * Seeds popup notices of several types, makes the app look as if it is in front and runs
 * PopupNoticeManager.checkNotice with ArtistNoticeShowingActivity as the screen to show them. The
 * check fetches the notice list, filters it and starts that activity. The test then builds the
 * activity from the started intent and answers each notice in turn, since the next one appears
 * only after the last is dismissed. The order seen is a Hello notice already on the server, the
 * newer update, the event, a full-screen page and maintenance; the 0.9 update is not among them.
 * The helpers read the latest dialog, press a labelled button and search the window for a WebView
 * or a button by text.
 */
package jp.quatenex.android.artist.ygfamily.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jp.quatenex.android.artist.ygfamily.Await;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.JsonObject;

import java.util.Collections;

import jp.quatenex.android.artist.ygfamily.common.CommonConstant;
import jp.quatenex.android.artist.ygfamily.main.MainActivityTypeC;
import jp.quatenex.common.android.popupnotice.PopupNoticeConfig;
import jp.quatenex.common.android.popupnotice.PopupNoticeManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServerRule;

/** The popup-notice check of the main screen: each kind the server sends, after the app's own filters. */
@RunWith(RobolectricTestRunner.class)
public class ArtistNoticeShowingActivityTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fills language, status, schedule and interval with fixed values, then applies fields as
     * name-value pairs; a pair for an existing name replaces it, as osVersion does for Event, and
     * an odd-length fields array throws ArrayIndexOutOfBoundsException.
     */
    private void notice(int type, String title, String... fields) {
        JsonObject n = new JsonObject();
        n.addProperty("app", "ygfamily");
        n.addProperty("lng", "en");
        n.addProperty("type", type);
        n.addProperty("title", title);
        n.addProperty("content", title + " text");
        n.addProperty("osVersion", "ALL");
        n.addProperty("status", "opened");
        n.addProperty("open", "2024-01-01T00:00:00+0900");
        n.addProperty("close", "2099-12-31T00:00:00+0900");
        n.addProperty("displayInterval", "24");
        for (int i = 0; i < fields.length; i += 2) {
            n.addProperty(fields[i], fields[i + 1]);
        }
        server.server().store.insert("popupNotices", n);
    }

    /** The app in front, as the check requires. */
    private void inFront() {
        // Sets both a running task whose top activity is the main screen and a foreground process
        // for the package; the shadowed ActivityManager reports only what is set here.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(app, MainActivityTypeC.class);
        task.numRunning = 1;
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(proc));
    }

    /**
     * Always takes the newest dialog, so each call must follow the click that dismissed the one
     * before; it fails unless that dialog is showing with the expected title.
     */
    private static AlertDialog dialog(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(title, shadowOf(d).getTitle().toString());
        return d;
    }

    /**
     * The label is checked before clicking so a wrong button index fails plainly; idling the main
     * looper then lets the dismissal and the next notice run before the test goes on.
     */
    private static void click(AlertDialog d, int which, String label) {
        Button b = d.getButton(which);
        assertEquals(label, b.getText().toString());
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for an exact label; returns null when nothing matches, so a missing
     * button surfaces as a NullPointerException at the caller.
     */
    private static Button findButton(View v, String label) {
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = findButton(((ViewGroup) v).getChildAt(i), label);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void showsEachKindInTurn() throws Exception {
        notice(2, "Update", "updateVersion", "1.1", "linkURL", "market://details?id=jp.quatenex.android.artist.ygfamily");
        notice(2, "Old update", "updateVersion", "0.9", "linkURL", "market://details?id=x");
        notice(3, "Event", "linkURL", "http://localhost:18080/event", "osVersion", "2.3, ALL"); // the list as its format gives it
        notice(4, "Event page", "linkURL", "http://localhost:18080/event/page");
        notice(9, "Maintenance");
        inFront();

        // CommonConstant.LANG supplies the language, which the started intent must carry as "en".
        PopupNoticeManager.checkNotice(app, new PopupNoticeConfig("ygfamily", CommonConstant.LANG, ArtistNoticeShowingActivity.class));
        // The check finishes off the test thread, so the test polls the app's started-activity
        // queue; peek leaves the intent in place for getNextStartedActivity to take.
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ArtistNoticeShowingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("en", started.getStringExtra("param_language_code"));
        // The notice list must be asked for this app in XML format.
        assertTrue(server.server().received.stream().anyMatch(r -> r.path.equals("/notice/list.nhn")
                && "ygfamily".equals(r.query.get("app")) && "XML".equals(r.query.get("fmt"))));

        // setup brings the activity through to resumed, and the first dialog must be showing after
        // it.
        ActivityController<ArtistNoticeShowingActivity> c = Robolectric.buildActivity(ArtistNoticeShowingActivity.class, started).setup();
        click(dialog("Hello"), DialogInterface.BUTTON_POSITIVE, "Ok");
        AlertDialog update = dialog("Update");
        // Skip this version is only checked by its label; Later is pressed so the flow moves on.
        assertEquals("Skip this version", update.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(update, DialogInterface.BUTTON_NEUTRAL, "Later");
        click(dialog("Event"), DialogInterface.BUTTON_NEUTRAL, "Later");

        // The type 4 notice appears as a WebView in the activity's own window, not as a dialog,
        // loaded with the notice's linkURL.
        WebView page = findWebView(c.get().getWindow().getDecorView());
        assertTrue(page.isShown());
        assertEquals("http://localhost:18080/event/page", shadowOf(page).getLastLoadedUrl());
        // Close is found by its label in the window; clicking it and idling brings up the next
        // notice.
        findButton(c.get().getWindow().getDecorView(), "Close").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        click(dialog("Maintenance"), DialogInterface.BUTTON_NEGATIVE, "Terminate");
        // After Terminate on the maintenance notice the page is no longer shown, and the
        // controller then takes the activity through pause, stop and destroy.
        assertTrue(!page.isShown());
        c.pause().stop().destroy();
    }

    /**
     * Same depth-first search as findButton, returning the first WebView or null.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = findWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}

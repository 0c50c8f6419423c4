/*
 * Tests push registration and delivery under Robolectric. Before each test the push check starts
 * C2dmService, and the resulting token is registered with the StandInServerRule's server. The
 * tests then deliver messages and inspect what the app shows. A message addressed to the MD5 hash
 * of this install's token becomes a notification, or a dialog activity when the screen is off, and
 * both lead to IntroActivity. A message for another hash is not shown, and the app asks the server
 * to delete that hash.
 */
package jp.quatenex.android.artist.ygfamily.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jp.quatenex.android.artist.ygfamily.Await;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.android.c2dm.C2dmService;

import java.math.BigInteger;
import java.security.MessageDigest;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.main.IntroActivity;
import jp.quatenex.android.artist.ygfamily.ui.NotificationDialogActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServerRule;

/** Push at start: registration through the C2DM stand-in, then pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class ArtistPushReceiverTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private String token;

    /** The main screen's push check: a token from the stand-in, sent to the push server. */
    @Before
    public void registerAtStart() throws Exception {
        // Stores "N" as the user push-off setting before the check; the last test asserts it is
        // still "N" afterwards.
        ArtistPushService.getInstance().saveUserPushOff("N");
        ArtistPushService.getInstance().mainPushCheck();
        // The push check starts a service rather than registering by itself. The test waits for
        // that start, then builds C2dmService from the same intent, creates it and runs one start
        // command.
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(C2dmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Registration counts as done only once a token is stored and the service no longer
        // reports its MD5 hash as needing to be unregistered. The server must then hold exactly
        // one device row for that token.
        Await.until(() -> !"".equals(ArtistPushService.retrieveDeviceToken())
                && !ArtistPushService.getInstance().needToUnregisterDeviceToken(md5(ArtistPushService.retrieveDeviceToken())));
        token = ArtistPushService.retrieveDeviceToken();
        assertEquals(1, server.server().store.where("pushDevices", "deviceToken", token).size());
    }

    private static String md5(String s) {
        try {
            // MD5 of the UTF-8 bytes as 32 lowercase hex digits. Signum 1 keeps the BigInteger
            // non-negative, and %032x restores the leading zeros a small value would lose.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void push(String dt, String content) {
        Bundle data = new Bundle();
        data.putString("dt", dt);
        data.putString("content", content);
        // dt holds the hash of the token the message is for, and content holds its text. Idling
        // the main looper afterwards runs the work the delivery posted there.
        C2dmService.deliver(app, app.getPackageName(), data);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private Notification shown() {
        // The notification posted under id 1000, or null when none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
    }

    private void assertIntroStartedFromPush() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());
        // A start from push is marked by triggerPopupmenu being true on the IntroActivity intent.
        assertTrue(started.getBooleanExtra("triggerPopupmenu", false));
    }

    @Test
    public void aMessageBecomesTheNotificationWhoseTapOpensTheApp() throws Exception {
        push(md5(token), "New single out now");

        Notification n = shown();
        assertEquals("New single out now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sends the content intent as a tap would; idling the looper lets the resulting activity
        // start be seen.
        n.contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertIntroStartedFromPush();
    }

    @Test
    public void withTheScreenOffTheDialogShowsTheMessageAndOpensTheApp() throws Exception {
        // A non-interactive screen turns delivery from a notification into a start of
        // NotificationDialogActivity.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        push(md5(token), "Concert tonight");

        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        Robolectric.buildActivity(NotificationDialogActivity.class, dialogIntent).setup();
        // The dialog's custom view is the TextView that holds the pushed text.
        android.widget.TextView text = (android.widget.TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Concert tonight", text.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertIntroStartedFromPush();
    }

    @Test
    public void withTheScreenOffAMessageWithoutTextStillOpensTheDialog() {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // Even with no content in the message, the dialog activity must still be started.
        push(md5(token), null);
        assertEquals(NotificationDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMessageForAnotherTokenIsDeletedByHashAndNotShown() throws Exception {
        String other = md5("a-token-of-another-install");
        // The hash does not match this install's token. Nothing may be posted, and a DELETE for
        // that hash must follow. This install's own device row and push setting must stay as they
        // were.
        push(other, "not for this device");

        assertNull(shown());
        Await.until(() -> server.server().received.stream().anyMatch(r -> r.method.equals("DELETE")
                && r.path.equals("/api/push/setting/deviceTokenHash/10001/" + other + "/YGFAMILY")));
        assertEquals(1, server.server().store.where("pushDevices", "deviceToken", token).size());
        assertEquals("N", ArtistApplication.getInstance().getDataFromPreferences("userPushOff"));
    }
}

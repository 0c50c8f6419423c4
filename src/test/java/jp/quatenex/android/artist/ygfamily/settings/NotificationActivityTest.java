/*
 * Checks the push settings switch: turning it on sends a C2DM register, stores the token and adds
 * a device row on the server; turning it off writes the off flag and unregisters. Robolectric only
 * records started services, so runStartedC2dm() takes the recorded intent, checks its action, and
 * runs C2dmService with it by hand. The order therefore matters in each test: tap, run the
 * recorded service, then wait for the app's preference or the server store to change. The second
 * test removes the cafe so registration is refused and checks that nothing is kept.
 */
package jp.quatenex.android.artist.ygfamily.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jp.quatenex.android.artist.ygfamily.Await;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.google.android.c2dm.C2dmService;

import java.time.Duration;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/** Settings → Push: the checkbox registers with C2DM and the push server, and unregisters again. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * The application is where started-service intents are recorded, so runStartedC2dm reads them
     * from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the C2DM service the app started (Robolectric only records started services). */
    private void runStartedC2dm(String action) {
        // Each call takes the oldest recorded service start, so the expected action must match the
        // order of the taps.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(action, started.getAction());
        // startCommand is given flags 0 and start id 1, as for a first start.
        Robolectric.buildService(C2dmService.class, started).create().startCommand(0, 1);
    }

    private NotificationActivity openPushSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settingPush).findViewById(R.id.settingItemLayout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationActivity.class, next).setup().get();
    }

    private void tapPush(NotificationActivity activity) {
        activity.findViewById(R.id.settingPush).findViewById(R.id.settingItemLayout).performClick();
    }

    @Test
    public void pushOnRegistersAndPushOffUnregistersAndStoresY() throws Exception {
        // Y means push is off, so the checkbox starts unchecked.
        ArtistApplication.getInstance().setDataToPreferences("userPushOff", "Y");
        NotificationActivity activity = openPushSettings();
        CheckBox box = activity.findViewById(R.id.settingPush).findViewById(R.id.settingCheckBox);
        assertTrue(!box.isChecked());

        tapPush(activity);
        runStartedC2dm(C2dmService.REGISTER);
        // The registration id reads as an empty string until a token is stored.
        Await.until(() -> !"".equals(ArtistApplication.getInstance().getDataFromPreferences("registrationID")));
        String token = ArtistApplication.getInstance().getDataFromPreferences("registrationID");
        assertEquals("N", ArtistApplication.getInstance().getDataFromPreferences("userPushOff"));
        // Exactly one device row for the token means registration was sent once.
        assertEquals(1, server.server().store.where("pushDevices", "deviceToken", token).size());

        // The off flag is checked before the service runs: the tap writes Y at once, and the
        // unregister follows only once C2DM runs.
        tapPush(activity);
        assertTrue(!box.isChecked());
        assertEquals("Y", ArtistApplication.getInstance().getDataFromPreferences("userPushOff"));
        runStartedC2dm(C2dmService.UNREGISTER);
        Await.until(() -> server.server().store.where("pushDevices", "deviceToken", token).isEmpty());
        // The delete path is built from cafe 10001, the device token and the service name.
        assertTrue(server.server().received.stream().anyMatch(r -> r.method.equals("DELETE")
                && r.path.equals("/api/push/setting/10001/" + token + "/YGFAMILY")));
    }

    @Test
    public void aRefusedRegistrationKeepsNoTokenAndShowsTheError() throws Exception {
        ArtistApplication.getInstance().setDataToPreferences("userPushOff", "Y");
        // Without cafe 10001 on the server, the push registration is refused.
        server.server().store.remove("cafes", "id", "10001");
        // the app repeats the same error toast at most every 3 s (kept in statics): step past earlier tests' toasts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        NotificationActivity activity = openPushSettings();

        tapPush(activity);
        runStartedC2dm(C2dmService.REGISTER);
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("A network error occurred. Please try again.", ShadowToast.getTextOfLatestToast());
        // After the refusal the registration id stays empty and the server keeps no device.
        assertEquals("", ArtistApplication.getInstance().getDataFromPreferences("registrationID"));
        assertTrue(server.server().store.all("pushDevices").isEmpty());
    }
}

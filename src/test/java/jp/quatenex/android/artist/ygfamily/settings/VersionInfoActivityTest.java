/*
 * Checks the version screen reached from Settings: installed version 1.0 against the server's
 * latest, 1.1.0. The text shows the saved or installed version first and is replaced when the
 * server answers, so the test waits for 1.1.0 before asserting. A newer release shows and enables
 * the update button, whose popup names the version and, on confirm, starts a view intent for the
 * app's store page.
 */
package jp.quatenex.android.artist.ygfamily.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jp.quatenex.android.artist.ygfamily.Await;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import jp.quatenex.android.artist.ygfamily.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServerRule;

/** Settings → Version: installed 1.0 (code 1) against the server's latest release. */
@RunWith(RobolectricTestRunner.class)
public class VersionInfoActivityTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private VersionInfoActivity openFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clicking the row only records the next activity; it is built below from that intent.
        settings.findViewById(R.id.settingVersion).findViewById(R.id.settingItemLayout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(VersionInfoActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VersionInfoActivity.class, next).setup().get();
    }

    @Test
    public void aNewerServerVersionEnablesTheUpdatePopup() throws Exception {
        VersionInfoActivity activity = openFromSettings();
        View button = activity.findViewById(R.id.versioninfo_update_button);
        TextView latest = activity.findViewById(R.id.versioninfo_update_text);
        // the saved version (none yet, so the installed one) shows first, then the server's reply
        Await.until(() -> latest.getText().toString().contains("1.1.0"));

        assertEquals("Current version : 1.0", ((TextView) activity.findViewById(R.id.versioninfo_current_text)).getText().toString());
        assertEquals("Latest 1.1.0 (update)", latest.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isEnabled());

        button.performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(popup).getMessage().toString().contains("1.1.0"));
        // The positive button confirms the update; idle() then runs what the click posted, so the
        // store intent is recorded.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=jp.quatenex.android.artist.ygfamily"), market.getData());
    }
}

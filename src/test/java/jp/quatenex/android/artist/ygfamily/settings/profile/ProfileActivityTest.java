/*
 * Signs a user in, runs the whole profile-image flow through ProfileActivity and checks what
 * reached the server. The edit button opens a chooser dialog; item 1 starts an ACTION_GET_CONTENT
 * pick, whose result is fed back with a JPEG written to the cache directory. The activity then
 * starts CropImageActivity, whose own result is fed back in turn, and the upload follows with no
 * further input. The test waits for the user record in the store to gain an oid, then checks that
 * one stored object has that oid and that a PUT to the user carried it. signOut after each test
 * undoes the signed-in state that signIn set.
 */
package jp.quatenex.android.artist.ygfamily.settings.profile;

import static jp.quatenex.android.artist.ygfamily.settings.SettingsTests.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jp.quatenex.android.artist.ygfamily.Await;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.settings.SettingsTests;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServerRule;

/** Profile settings: change the image (album, crop, upload) and store its object id on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * The Robolectric application of the running test, used for the cache directory and for
     * signing in and out.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        SettingsTests.signOut(app);
    }

    @Test
    public void aPickedAndCroppedImageIsUploadedAndBecomesTheProfileImage() throws Exception {
        signIn(app, "u-mina", "auth-mina", "Mina", "mina@mail.example");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Waiting for the name shows the profile has loaded before the edit button is used.
        Await.until(() -> "Mina".equals(((TextView) profile.findViewById(R.id.profileName)).getText().toString()));

        profile.findViewById(R.id.profileEditBtn).performClick();
        // Item 1 of the chooser is the album pick; the next assert confirms it by the started
        // intent's action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 320 by 240 JPEG file, so the crop screen gets an image it can decode from the
        // returned file Uri.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Only create is run: the cropper must have set its result during onCreate with no user
        // input, as the next assert requires.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Handing back the cropper's own result intent means ProfileActivity reads the cropped
        // image from what CropImageActivity produced.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        // The wait polls this one object, so it relies on the server writing the oid into the same
        // stored JsonObject.
        JsonObject mina = server.server().store.find("users", "userHash", "u-mina");
        Await.until(() -> mina.has("oid"));
        String oid = mina.get("oid").getAsString();
        // Exactly one stored object carries the oid, so the image was uploaded once under it.
        assertEquals(1, server.server().store.where("objects", "oid", oid).size());
        assertTrue(server.server().received.stream().anyMatch(r -> r.method.equals("PUT") && r.path.equals("/api/user/u-mina")
                && r.body().contains(oid)));
    }
}

/*
 * Helpers shared by the write-side tests. They store a signed-in member in the form the app's
 * login code reads, build the cafe and board models from JSON, and write small JPEG photos into
 * the app's external files folder. No helper keeps state of its own.
 */
package jp.quatenex.cafe.android.activity.post;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;

/** What the write-side tests share: the signed-in member, the cafe, photos on the device, waiting. */
final class WriteScreens {
    private WriteScreens() {
    }

    /** Signs in as the login library leaves it: the user hash and the NJID_AUT cookie stored. */
    static void signIn(String userHash, String auth) {
        // Sets the user hash and a cookie store holding one NJID_AUT cookie, then saves the info.
        Context app = RuntimeEnvironment.getApplication();
        PersistentLoginInfo info = new PersistentLoginInfo(app);
        BasicCookieStore cookies = new BasicCookieStore();
        BasicClientCookie cookie = new BasicClientCookie(PersistentLoginInfo.NJID_AUT_COOKIE, auth);
        // Domain localhost and path / make the cookie match every request sent to a server on
        // localhost.
        cookie.setDomain("localhost");
        cookie.setPath("/");
        cookies.addCookie(cookie);
        info.userHash = userHash;
        info.authCookie = cookies;
        info.save();
        // The login library keeps the info as a bean; it is replaced as a new sign-in would.
        BeanContainerImpl.instance().registerBean(LoginInfo.class, info);
    }

    static CafeItemModel cafe() throws Exception {
        // Cafe 10001 with public type P; the tests clear the draft cache under this same id before
        // each run.
        return CafeItemModel.valueOf(new JSONObject("{\"id\":10001,\"name\":\"Fan Cafe\",\"url\":\"ygfamily\",\"publicType\":\"P\"}"));
    }

    static BoardModel board(long id, String name, boolean postDefault) throws Exception {
        // The JSON is joined by concatenation, so name must need no escaping. postDefault goes
        // into the board's configuration unchanged.
        return BoardModel.valueOf(new JSONObject("{\"id\":" + id + ",\"name\":\"" + name + "\",\"position\":0,\"status\":\"NORMAL\","
                + "\"configuration\":{\"titleUsable\":true,\"postDefault\":" + postDefault + ",\"useType\":\"G\"}}"));
    }

    /** A JPEG photo of the given size in the app's files. */
    static Uri photo(String name, int width, int height) throws IOException {
        // An existing file of the same name is overwritten, so a repeated name yields the latest
        // image.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The colour comes from the size, so photos of different sizes differ in content: 640×480
        // gives rgb(128, 224, 90).
        bitmap.eraseColor(Color.rgb(width % 256, height % 256, 90));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Compresses at quality 90; the Uri returned is a file: Uri for this file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

}

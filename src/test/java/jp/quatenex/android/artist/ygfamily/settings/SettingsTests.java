/*
 * Shared helpers for the settings tests, stored the way the login library keeps a sign-in.
 * signIn() writes a user hash, an auth cookie and account names, then registers the login object
 * in the bean container; signOut() clears and registers it again. A test that signs in should sign
 * out afterwards, because the container keeps the registration between tests.
 */
package jp.quatenex.android.artist.ygfamily.settings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.Date;
import java.util.function.BooleanSupplier;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.common.login.model.PersistentMyAccountInfo;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/** Waiting for the app's pool threads, and a signed-in state stored as the login library stores it. */
public final class SettingsTests {
    private SettingsTests() {
    }


    /** Signs in a seeded user of the stand-in server: user hash, NJID_AUT cookie and account names. */
    public static void signIn(Context app, String userHash, String auth, String nickname, String email) {
        PersistentLoginInfo info = new PersistentLoginInfo(app);
        // The cookie is scoped to localhost with path /, and expires 86400000 ms, that is 24
        // hours, from now, so it is still valid throughout a test.
        BasicClientCookie cookie = new BasicClientCookie(PersistentLoginInfo.NJID_AUT_COOKIE, auth);
        cookie.setDomain("localhost");
        cookie.setPath("/");
        cookie.setExpiryDate(new Date(System.currentTimeMillis() + 86400000L));
        info.userHash = userHash;
        info.authCookie = new BasicCookieStore();
        info.authCookie.addCookie(cookie);
        // Saving only persists the info; the register call below is what makes lookups of
        // LoginInfo return it.
        info.save();
        BeanContainerImpl.instance().registerBean(LoginInfo.class, info);
        PersistentMyAccountInfo account = new PersistentMyAccountInfo(app);
        account.nickname = nickname;
        account.email = email;
        account.save();
    }

    /** Forgets the sign-in again, so the statics the login library keeps don't leak into later tests. */
    public static void signOut(Context app) {
        PersistentLoginInfo info = new PersistentLoginInfo(app);
        // The cleared object is registered too, replacing the signed-in one in the container.
        info.clear();
        BeanContainerImpl.instance().registerBean(LoginInfo.class, info);
    }
}

/*
 * Checks the storage helpers behind sign-in: HandyCrypto's seeded encrypt and decrypt, and
 * CookieLoaderImpl, which saves an Apache HTTP CookieStore and returns a store on load. Within one
 * application, a loader returns the very store that was saved. restarted wraps the application so
 * that a loader built on it must rebuild the cookies from what was saved, field by field.
 */
package jp.quatenex.android.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Date;

import jp.quatenex.android.common.login.cookie.CookieLoaderImpl;
import jp.quatenex.android.common.login.util.HandyCrypto;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginStoreTest {

    /** Same preferences, but a loader on it reads them afresh, as after a restart. */
    private static Context restarted(Context app) {
        // ContextWrapper delegates preferences and everything else to app, so only the application
        // context the loader sees differs from the one used for the save.
        return new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
    }

    @Test
    public void cryptoRoundTripKeepsNullAndNeedsTheSeed() {
        String encrypted = HandyCrypto.encrypt("seed", "pass wörd");
        // The ciphertext differs from the plain text, and decrypting with the same seed restores
        // it, non-ASCII letters included.
        assertNotEquals("pass wörd", encrypted);
        assertEquals("pass wörd", HandyCrypto.decrypt("seed", encrypted));
        // A wrong seed yields null rather than an exception or garbled text.
        assertNull(HandyCrypto.decrypt("other seed", encrypted));
        // null passes through both directions unchanged.
        assertNull(HandyCrypto.encrypt("seed", null));
        assertNull(HandyCrypto.decrypt("seed", null));
    }

    @Test
    public void cookiesKeepEveryFieldAndTheSameStoreIsHandedOut() {
        Context app = RuntimeEnvironment.getApplication();
        BasicClientCookie cookie = new BasicClientCookie("NJID_AUT", "token1");
        cookie.setDomain("localhost");
        cookie.setPath("/");
        cookie.setExpiryDate(new Date(4102444800000L));
        cookie.setVersion(1);
        cookie.setAttribute(ClientCookie.DOMAIN_ATTR, "localhost");
        CookieStore store = new BasicCookieStore();
        store.addCookie(cookie);
        new CookieLoaderImpl(app).save(store);

        // Within one process the saved store object itself comes back, not a copy.
        assertSame(store, new CookieLoaderImpl(app).load());

        CookieStore read = new CookieLoaderImpl(restarted(app)).load();
        assertEquals(1, read.getCookies().size());
        // The rebuilt cookie is a BasicClientCookie, so version and attributes can be compared
        // with the original's.
        BasicClientCookie copy = (BasicClientCookie) read.getCookies().get(0);
        assertEquals("NJID_AUT", copy.getName());
        assertEquals("token1", copy.getValue());
        assertEquals("localhost", copy.getDomain());
        assertEquals("/", copy.getPath());
        assertEquals(4102444800000L, copy.getExpiryDate().getTime());
        assertEquals(1, copy.getVersion());
        // The domain attribute set on the original survives the round trip as well as the plain
        // fields.
        assertTrue(copy.containsAttribute(ClientCookie.DOMAIN_ATTR));
    }

    @Test
    public void clearedCookiesLoadAsAnEmptyStore() {
        Context app = RuntimeEnvironment.getApplication();
        // With nothing saved, load gives an empty store rather than null.
        assertTrue(new CookieLoaderImpl(app).load().getCookies().isEmpty());
        CookieStore store = new BasicCookieStore();
        store.addCookie(new BasicClientCookie("NJID_AUT", "x"));
        new CookieLoaderImpl(app).save(store);
        // Saving null clears what an earlier save stored.
        new CookieLoaderImpl(app).save(null);

        assertTrue(new CookieLoaderImpl(app).load().getCookies().isEmpty());
        // Both the in-memory store and the stored form are cleared, as the restarted loader shows.
        assertTrue(new CookieLoaderImpl(restarted(app)).load().getCookies().isEmpty());
    }
}

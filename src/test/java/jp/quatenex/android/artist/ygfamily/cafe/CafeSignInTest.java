package jp.quatenex.android.artist.ygfamily.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jp.quatenex.android.artist.ygfamily.common.login.LoginService;
import jp.quatenex.android.artist.ygfamily.common.push.ArtistPushService;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.LoginActivity;
import jp.quatenex.android.common.login.R;
import jp.quatenex.android.common.login.manager.LoginHelperImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.common.login.ui.ClearableEditText;
import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.common.android.login.LoginConfig;
import jp.quatenex.common.android.login.LoginFacade;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import standin.StandInServerRule;

/** Signing in as the app reaches it: from the fan cafe, at start, in the background; logout; 401. */
@RunWith(RobolectricTestRunner.class)
public class CafeSignInTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private Application app;

    /**
     * The cafe list whose own post-list screen (layouts, endpoints) is written elsewhere: it is not
     * created here, and its reload after the login is only noted.
     */
    public static class CafeScreen extends CafeListActivity {
        boolean reloaded;

        @Override
        public void onLoginSucceeded() {
            reloaded = true;
        }
    }

    /** The login statics outlive Robolectric's application between tests: as a new process. */
    @Before
    public void newProcess() {
        app = RuntimeEnvironment.getApplication();
        LoginConfig.setContext(app);
        BeanContainerImpl.instance().registerBean(LoginInfo.class, new PersistentLoginInfo(app));
        LoginFacade.logout();
        // a settings screen's handler or a start's listener would send a new push token at once
        ArtistPushService.getInstance().setHandler(null);
        ArtistPushService.getInstance().setListener(null);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private StandInServer.Req received(String method, String path) {
        return server.server().received.stream().filter(r -> r.method.equals(method) && r.path.equals(path)).findFirst().orElse(null);
    }

    private void signInAsMina() {
        assertTrue(new LoginHelperImpl().naverLoginAndSaveLoginInfo(app, "mina@example.com", "mina-pass").succeeded());
    }

    @Test
    public void signInFromTheFanCafe() throws Exception {
        // the device's push service hands the app its token
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
                .putExtra("registration_id", "push-token-1"));
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        CafeApplication.getInstance().startCafe(main, "1003:yglife:cafelist");
        Intent start = shadowOf(main).getNextStartedActivity().setClass(app, CafeScreen.class);
        CafeScreen cafe = Robolectric.buildActivity(CafeScreen.class, start).get();

        AppConfig.setDebug(true); // the click log is written in debug builds
        cafe.onMenuItemSelected(0, new RoboMenuItem(jp.quatenex.cafe.R.id.login_menu));
        assertTrue(ShadowLog.getLogsForTag("nstat").stream().anyMatch(l -> l.msg.contains("area=hdm item=login")));
        waitFor(() -> shadowOf(cafe).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult started = shadowOf(cafe).getNextStartedActivityForResult();
        assertEquals(1010, started.requestCode);
        Intent login = started.intent;
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((ClearableEditText) a.findViewById(R.id.email_edit)).setText("mina@example.com");
        ((ClearableEditText) a.findViewById(R.id.passwd_edit)).setText("mina-pass");
        a.findViewById(R.id.login_login_btn).performClick();
        waitFor(a::isFinishing);

        shadowOf(cafe).receiveResult(login, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertTrue(cafe.reloaded);
        // ArtistLoginPushReceiver and LoginService re-register the push token with the cookie,
        // LoginService checks membership and staff, the cafe reloads the profile: all signed in
        waitFor(() -> received("POST", "/api/push/setting") != null && received("GET", "/api/cafe/10001/member/manager") != null
                && received("GET", "/api/user/u-mina/noteConfiguration") != null);
        StandInServer.Req push = received("POST", "/api/push/setting");
        assertTrue(push.body().contains("push-token-1"));
        for (StandInServer.Req r : server.server().received) {
            if (r.path.startsWith("/api/")) {
                assertEquals(r.path, "auth-mina", r.cookies.get("NJID_AUT"));
            }
        }
    }

    @Test
    public void autoLoginAtTheNextStart() throws Exception {
        signInAsMina();
        // the cookie is gone at the next start; the stored account signs in again
        new PersistentLoginInfo(app).clear();
        server.server().received.clear();
        LoginService.getInstance().executeAutoLogin();
        assertTrue(received("POST", "/nid/login").body().contains("pw=mina-pass"));
        assertTrue(LoginFacade.isLogined());
        assertEquals("u-mina", LoginFacade.getUserHash());
    }

    @Test
    public void backgroundLoginFromTheFanCafeWithTheStoredAccount() throws Exception {
        signInAsMina();
        new PersistentLoginInfo(app).clear();
        CafeScreen cafe = Robolectric.buildActivity(CafeScreen.class).get();
        cafe.onMenuItemSelected(0, new RoboMenuItem(jp.quatenex.cafe.R.id.login_menu));
        waitFor(() -> cafe.reloaded);
        assertTrue(LoginFacade.isLogined());
        assertNull(shadowOf(cafe).getNextStartedActivity());
    }

    @Test
    public void logout() throws Exception {
        signInAsMina();
        app.getSharedPreferences("CAFE_MEMBER", 0).edit().putBoolean("joined", true).commit();
        Activity account = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(LoginService.getInstance().logout(account));
        assertFalse(LoginFacade.isLogined());
        assertTrue(app.getSharedPreferences("CAFE_MEMBER", 0).getAll().isEmpty());
        PersistentLoginAccount stored = new PersistentLoginAccount(app);
        stored.load();
        assertFalse(stored.isValid());
    }

    @Test
    public void anApiReplyWith401ClearsTheLogin() throws Exception {
        signInAsMina();
        // the server ends the session
        server.server().store.find("users", "userHash", "u-mina").addProperty("auth", "auth-mina-2");
        List<Integer> answers = new CopyOnWriteArrayList<>();
        LoginService.getInstance().isCafeMember(false, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what);
            }
        });
        waitFor(() -> !answers.isEmpty());
        assertEquals(4, (int) answers.get(0));
        assertFalse(LoginFacade.isLogined());
    }
}

/*
 * Drives the app's sign-in flows end to end under Robolectric against the server held by the
 * StandInServerRule, and checks the requests it records, the rows in its store and the screens and
 * dialogs the app shows. Every test starts from signedOut, which points the login statics at the
 * current application through newProcess and then logs out, and ends by waiting for background
 * AsyncTask work to drain. The first test walks one session from the cafe's write button through
 * the login screen, a comment, a restart that signs in again from the stored account, and logout.
 * The others cover a background login from the cafe menu and a session the server has ended.
 */
package jp.quatenex.android.artist.ygfamily.cafe;

import jp.quatenex.android.artist.ygfamily.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.login.LoginService;
import jp.quatenex.android.artist.ygfamily.common.push.ArtistPushService;
import jp.quatenex.android.artist.ygfamily.settings.account.AccountActivity;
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
import jp.quatenex.cafe.android.activity.post.WriteCommentActivity;
import jp.quatenex.cafe.android.activity.post.WritePostActivity;
import jp.quatenex.cafe.android.helper.OtherAppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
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
     * JUnit builds a new instance for each test, so this holds how many AsyncTask pool threads
     * were already busy before this test ran. The after-hook waits for the pool to drop back to
     * that level rather than to zero.
     */
    private final int busyBefore = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount();

    /** The login statics outlive Robolectric's application between tests: as a new process. */
    private void newProcess() {
        app = RuntimeEnvironment.getApplication();
        LoginConfig.setContext(app);
        // Registers a PersistentLoginInfo bound to this test's application under LoginInfo.class,
        // after LoginConfig's context has been set to the same application.
        BeanContainerImpl.instance().registerBean(LoginInfo.class, new PersistentLoginInfo(app));
    }

    @Before
    public void signedOut() {
        newProcess();
        // Each test therefore begins with no signed-in user.
        LoginFacade.logout();
        // a settings screen's handler or a start's listener would send a new push token at once
        ArtistPushService.getInstance().setHandler(null);
        ArtistPushService.getInstance().setListener(null);
    }


    @After
    public void screensFinishTheirLoads() throws InterruptedException {
        // Waits until the AsyncTask pool's active count is back at busyBefore, so loads started by
        // this test's screens finish before the next test begins.
        CafeScreensTest.awaitQuiet(busyBefore);
    }

    private StandInServer.Req received(String method, String path) {
        // Returns the first recorded request whose method and path both match exactly, or null
        // when there is none; the Await.until conditions below test against that null.
        return server.server().received.stream().filter(r -> r.method.equals(method) && r.path.equals(path)).findFirst().orElse(null);
    }

    private void signInAsMina() {
        // Signs in through LoginHelperImpl directly, without any screen, and fails the test unless
        // the result reports success.
        assertTrue(new LoginHelperImpl().naverLoginAndSaveLoginInfo(app, "mina@example.com", "mina-pass").succeeded());
    }

    /** The fan cafe's post list as the app opens it, with the cafe's own seed posts 1-5 alone. */
    private CafeListActivity openTheFanCafe() throws Exception {
        // Deletes every post with an id above 5 from the server's store before the list opens,
        // leaving the seed posts 1-5. Post 4, which the first test opens, is one of them.
        server.server().store.all("posts").stream().filter(p -> p.get("id").getAsLong() > 5)
                .forEach(p -> server.server().store.remove("posts", "id", p.get("id").getAsString()));
        return CafeScreensTest.openCafeList();
    }

    @Test
    public void signInFromTheFanCafeCommentStartAgainAndLogOut() throws Exception {
        // the device's push service hands the app its token
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
                .putExtra("registration_id", "push-token-1"));
        CafeListActivity cafe = openTheFanCafe();
        cafe.findViewById(jp.quatenex.android.artist.ygfamily.R.id.cafePostListWriteButton).performClick();
        // While signed out, the write button answers with this dialog, and its positive button
        // starts the login screen for a result.
        assertEquals("Please log in first.", CafeScreensTest.dialogMessage());
        CafeScreensTest.clickDialogButton(cafe, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult started = shadowOf(cafe).getNextStartedActivityForResult();
        // The login screen must be started for a result under request code 1010, and the same
        // intent must also head the plain started-activity queue.
        assertEquals(1010, started.requestCode);
        assertEquals(started.intent, shadowOf(cafe).getNextStartedActivity());
        // Builds the login screen from the very intent the cafe started, fills in the form and
        // submits it. The test then waits until the login has finished the screen.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((ClearableEditText) a.findViewById(R.id.email_edit)).setText("ken@example.com");
        ((ClearableEditText) a.findViewById(R.id.passwd_edit)).setText("ken-pass");
        a.findViewById(R.id.login_login_btn).performClick();
        Await.until(a::isFinishing);
        // Counts the requests recorded so far, so the cookie check below skips the login request
        // and anything sent while signed out.
        int before = server.server().received.size();
        // Hands the login screen's result code and intent back to the cafe as the system would,
        // which starts the post-login requests awaited next.
        shadowOf(cafe).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());

        // ArtistLoginPushReceiver and LoginService re-register the push token with the cookie,
        // LoginService checks membership and staff, the cafe reloads itself and the profile
        Await.until(() -> received("POST", "/api/push/setting") != null && received("GET", "/api/cafe/10001/member/manager") != null
                && received("GET", "/api/user/u-ken/noteConfiguration") != null
                && server.server().received.stream().skip(before).anyMatch(r -> r.path.equals("/api/cafe/10001")));
        // The token from the REGISTRATION broadcast at the start of the test must reach the push
        // setting request, so it was kept from before sign-in and sent again.
        assertTrue(received("POST", "/api/push/setting").body().contains("push-token-1"));
        // Every /api/ request after the login must carry the NJID_AUT cookie with the signed-in
        // user's value. The path is used as the assertion message, so a failure names the request.
        server.server().received.stream().skip(before).filter(r -> r.path.startsWith("/api/"))
                .forEach(r -> assertEquals(r.path, "auth-ken", r.cookies.get("NJID_AUT")));
        // Waits for OtherAppHelper to report the user as joined before a post is opened and
        // commented on.
        Await.until(OtherAppHelper::isJoined);
        CafeActivity page = CafeScreensTest.openPost(cafe, 4);
        page.findViewById(jp.quatenex.android.artist.ygfamily.R.id.commentButtonLayout).performClick();
        CafeScreensTest.write(page, WriteCommentActivity.class, "Signed in and here");
        Await.until(() -> CafeScreensTest.pageTexts(page).contains("Signed in and here"));
        // The comment lands in the server's store owned by u-ken, so it was posted as the
        // signed-in user.
        assertEquals("u-ken", server.server().store.find("comments", "text", "Signed in and here").get("owner").getAsString());

        // a new start (the app's start again over its stored login): it signs in from the stored account
        newProcess();
        server.server().received.clear();
        ((ArtistApplication) app).onCreate();
        Await.until(() -> received("POST", "/nid/login") != null);
        // The login request carries the password typed into the form earlier, so the start signed
        // in from the stored account.
        assertTrue(received("POST", "/nid/login").body().contains("pw=ken-pass"));
        assertEquals("u-ken", LoginFacade.getUserHash());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The account screen shows the signed-in user's name after the restart's login.
        assertEquals("Ken", account.<TextView>findViewById(jp.quatenex.android.artist.ygfamily.R.id.settingAccountUserName).getText().toString());
        account.findViewById(jp.quatenex.android.artist.ygfamily.R.id.settingAccountLogoutBtn).performClick();
        // Logout takes effect on the click itself, before the confirmation dialog is checked.
        assertFalse(LoginFacade.isLogined());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have logged out.", shadowOf(done).getMessage().toString());
        // Reading the stored account back from persistence shows it is no longer valid after
        // logout.
        PersistentLoginAccount stored = new PersistentLoginAccount(app);
        stored.load();
        assertFalse(stored.isValid());
    }

    @Test
    public void backgroundLoginFromTheFanCafeWithTheStoredAccount() throws Exception {
        signInAsMina();
        // Empties the saved login info while the account stored by signInAsMina remains.
        new PersistentLoginInfo(app).clear();
        CafeListActivity cafe = openTheFanCafe();
        // the app's own configuration (debug=false) records the click too, under the cafe's page type
        assertFalse(AppConfig.isDebug());
        // Selects the cafe's login menu item directly, as a tap on it would.
        cafe.onMenuItemSelected(0, new RoboMenuItem(jp.quatenex.cafe.R.id.login_menu));
        assertTrue(ShadowLog.getLogsForTag("nstat").stream().anyMatch(l -> l.msg.contains("page=androidapp.ygf area=hdm item=login")));
        // The u-mina note configuration request shows that the login ran with the stored account.
        Await.until(() -> received("GET", "/api/user/u-mina/noteConfiguration") != null);
        assertTrue(LoginFacade.isLogined());
        // No activity was started, so the login happened without opening the login screen.
        assertNull(shadowOf(cafe).getNextStartedActivity());
    }

    @Test
    public void anApiReplyWith401ClearsTheLogin() throws Exception {
        signInAsMina();
        // the server ends the session
        server.server().store.find("users", "userHash", "u-mina").addProperty("auth", "auth-mina-2");
        // CopyOnWriteArrayList lets the handler append while Await.until polls the list.
        List<Integer> answers = new CopyOnWriteArrayList<>();
        // The membership check is an API call made with the cookie from signInAsMina, which no
        // longer matches the server. Its answer arrives as a message's what on the main looper.
        LoginService.getInstance().isCafeMember(false, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what);
            }
        });
        Await.until(() -> !answers.isEmpty());
        // The first answer's what must be 4, and the 401 reply must also have cleared the login.
        assertEquals(4, (int) answers.get(0));
        assertFalse(LoginFacade.isLogined());
    }
}

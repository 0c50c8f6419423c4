/*
 * Checks the account screen of a signed-in user: the name and email rows, joining and leaving the
 * fan cafe, a refused join, the account edit page and logout. Each test signs in before it runs
 * and signs out after, so the login statics do not carry over to later tests. cafeRow() reads the
 * membership text, and minaIsMember() checks the server's member rows, so each change is checked
 * both on screen and on the server. choose() opens the cafe dialog and clicks an entry: 0 joins, 1
 * leaves.
 */
package jp.quatenex.android.artist.ygfamily.settings.account;

import static jp.quatenex.android.artist.ygfamily.settings.SettingsTests.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jp.quatenex.android.artist.ygfamily.Await;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.settings.SettingsTests;
import jp.quatenex.common.android.login.LoginFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServerRule;

/** The account screen of a signed-in user: names, the fan cafe, the account page and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private AccountActivity activity;

    @Before
    public void signedIn() {
        signIn(RuntimeEnvironment.getApplication(), "u-mina", "auth-mina", "Mina", "mina@mail.example");
    }

    @After
    public void signOut() {
        SettingsTests.signOut(RuntimeEnvironment.getApplication());
    }

    private String cafeRow() {
        return ((TextView) activity.findViewById(R.id.settingAccountJoinCafe).findViewById(R.id.settingSubTitle)).getText().toString();
    }

    private boolean minaIsMember() {
        // Exactly one member row counts as a member; none means not a member.
        return server.server().store.where("cafeMembers", "userHash", "u-mina").size() == 1;
    }

    private void choose(int item) {
        activity.findViewById(R.id.settingAccountJoinCafe).findViewById(R.id.settingItemLayout).performClick();
        // The dialog is the latest one shown, opened by the row click just before.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void joinsAndLeavesTheFanCafe() throws Exception {
        activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("Mina", ((TextView) activity.findViewById(R.id.settingAccountUserName)).getText().toString());
        assertEquals("mina@mail.example", ((TextView) activity.findViewById(R.id.settingAccountEmail)).getText().toString());
        // Membership is loaded from the server after setup, so the row text is awaited.
        Await.until(() -> "Not a member".equals(cafeRow()));

        choose(0);
        Await.until(() -> "Member".equals(cafeRow()));
        assertTrue(minaIsMember());

        choose(1);
        Await.until(() -> "Not a member".equals(cafeRow()));
        assertTrue(!minaIsMember());
    }

    @Test
    public void aRefusedJoinLeavesTheStateAndClosesTheScreen() throws Exception {
        activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        Await.until(() -> "Not a member".equals(cafeRow()));
        // Changing the stored auth value makes the server refuse this user's next request.
        server.server().store.find("users", "userHash", "u-mina").addProperty("auth", "expired");

        choose(0);
        // The wait ends once the join POST has reached the server, before the app handles the
        // refusal.
        Await.until(() -> server.server().received.stream().anyMatch(r -> r.method.equals("POST") && r.path.equals("/api/cafe/10001/member")));
        // the screen goes back a second after the refusal
        Await.until(() -> {
            // Each check moves the main looper on by 200 ms, so the delayed finish is reached
            // without a real-time wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return activity.isFinishing();
        });
        // After the refusal the row text and the server both stay not a member.
        assertEquals("Not a member", cafeRow());
        assertTrue(!minaIsMember());
    }

    @Test
    public void editAccountOpensTheAccountPageWithTheLoginCookies() throws Exception {
        activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        activity.findViewById(R.id.settingAccountModification).findViewById(R.id.settingItemLayout).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The edit row starts the web page activity with the account edit URL as its extra.
        assertEquals(AccountConstant.MODIFY_ACCOUNT_INFO_URL, page.getStringExtra(AccountWebViewActivity.PARAM_URL));

        AccountWebViewActivity web = Robolectric.buildActivity(AccountWebViewActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.webview);
        Await.until(() -> AccountConstant.MODIFY_ACCOUNT_INFO_URL.equals(shadowOf(view).getLastLoadedUrl()));
        // The page loads with the auth cookie from sign-in copied into the web cookie store for
        // the account domain.
        assertTrue(CookieManager.getInstance().getCookie(AccountConstant.COOKIE_DOMAIN).contains("NJID_AUT=auth-mina"));
    }

    @Test
    public void logoutForgetsTheLoginAndCloses() throws Exception {
        activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        activity.findViewById(R.id.settingAccountLogoutBtn).performClick();

        // The login is forgotten as soon as the button is clicked, before the dialog is confirmed.
        assertTrue(!LoginFacade.isLogined());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have logged out.", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirm click posted, after which the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

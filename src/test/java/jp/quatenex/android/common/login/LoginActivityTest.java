/*
 * Drives the sign-in screen under Robolectric against the server that StandInServerRule runs. It
 * covers ID and password sign-in, a rejected password, sign-in through a provider's web page, and
 * the link-account registration that follows an unregistered provider account. Each test builds a
 * LoginActivity, clicks a button, waits with Await.until for the asynchronous outcome, then checks
 * LoginFacade's static state, which newProcess resets before every test. Web sign-ins go through
 * signInThroughTheWeb and signInOnTheWebPage, which fetch the provider page themselves and hand
 * its redirect to the WebView client.
 */
package jp.quatenex.android.common.login;

import jp.quatenex.android.artist.ygfamily.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quatenex.android.artist.ygfamily.settings.account.AccountActivity;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.common.login.model.PersistentMyAccountInfo;
import jp.quatenex.android.common.login.ui.ClearableEditText;
import jp.quatenex.common.android.login.LoginConfig;
import jp.quatenex.common.android.login.LoginFacade;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServerRule;

/** The sign-in screen against the stand-in sign-in service. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The rule keeps the server running for each test; signInOnTheWebPage reaches it at the fixed
     * address localhost:18080, so the two must agree.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * The login statics (bean container, LoginConfig, the cached account) outlive Robolectric's
     * application between tests: point them at this test's application, as a new process would.
     */
    @Before
    public void newProcess() {
        // setContext comes before registerBean and logout, so LoginFacade already works against
        // this test's application when the session is ended.
        Application app = RuntimeEnvironment.getApplication();
        LoginConfig.setContext(app);
        // Registering again replaces any PersistentLoginInfo built on an earlier test's
        // application with one tied to this one.
        BeanContainerImpl.instance().registerBean(LoginInfo.class, new PersistentLoginInfo(app));
        // Ending any session left by an earlier test makes every test start with isLogined false
        // and an empty cookie store.
        LoginFacade.logout();
    }


    /**
     * Builds and resumes a fresh screen, fills both fields and presses the login button; the
     * sign-in finishes asynchronously, so callers must wait on the returned activity before
     * asserting.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ClearableEditText) a.findViewById(R.id.email_edit)).setText(email);
        ((ClearableEditText) a.findViewById(R.id.passwd_edit)).setText(password);
        a.findViewById(R.id.login_login_btn).performClick();
        return a;
    }

    @Test
    public void signInWithIdAndPasswordThenLogOut() throws Exception {
        LoginActivity a = login("mina@example.com", "mina-pass");
        // A successful sign-in finishes the screen, and the finish carries RESULT_OK as its result
        // code.
        Await.until(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(LoginFacade.isLogined());
        assertEquals("u-mina", LoginFacade.getUserHash());
        assertEquals("auth-mina", LoginFacade.getLoginCookie().getValue());
        assertEquals("Mina", LoginFacade.getAccount().getNickname());

        // After logout the cookies and the saved nickname are gone, but the e-mail stays saved for
        // the next sign-in form while the password is dropped.
        LoginFacade.logout();
        assertFalse(LoginFacade.isLogined());
        assertTrue(LoginFacade.getLoginCookieStore().getCookies().isEmpty());
        // A new PersistentLoginAccount only sees values once load has read them, so the check
        // reflects what logout left in storage.
        PersistentLoginAccount account = new PersistentLoginAccount(a);
        account.load();
        assertEquals("mina@example.com", account.email);
        assertNull(account.password);
        PersistentMyAccountInfo myInfo = new PersistentMyAccountInfo(a);
        myInfo.load();
        assertNull(myInfo.nickname);
    }

    @Test
    public void wrongPasswordShowsTheErrorAndEmptiesThePassword() throws Exception {
        LoginActivity a = login("mina@example.com", "nope");
        TextView error = a.findViewById(R.id.error_text1);
        // The failed sign-in never finishes the screen, so the wait is on the error text becoming
        // visible instead.
        Await.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Wrong ID or password.", error.getText().toString());
        // The rejected password is emptied from its field, leaving the user to type it again.
        assertEquals("", ((ClearableEditText) a.findViewById(R.id.passwd_edit)).getText().toString());
        assertFalse(a.isFinishing());
        assertFalse(LoginFacade.isLogined());
    }

    @Test
    public void unregisteredFacebookAccountRegistersOnTheLinkScreen() throws Exception {
        // The Facebook button opens no web page here: for an account with no user the screen
        // starts NewLinkAccountActivity itself, polled for because it happens asynchronously.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.login_facebook_button).performClick();
        Await.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewLinkAccountActivity.class.getName(), next.getComponent().getClassName());

        // The link screen is built from exactly the intent the sign-in screen started, and its
        // user name field comes prefilled with the provider account's name.
        NewLinkAccountActivity n = Robolectric.buildActivity(NewLinkAccountActivity.class, next).setup().get();
        assertEquals("fbuser", ((ClearableEditText) n.findViewById(R.id.user_name_edit)).getText().toString());
        ((CheckBox) n.findViewById(R.id.login_agree_check)).setChecked(true);
        n.findViewById(R.id.register_account_btn).performClick();
        Await.until(n::isFinishing);
        assertTrue(LoginFacade.isLogined());
        assertEquals("fbuser", LoginFacade.getAccount().getNickname());
        // Robolectric does not pass results between activities, so the link screen's result intent
        // is delivered by hand; on RESULT_OK the sign-in screen finishes.
        shadowOf(a).receiveResult(next, Activity.RESULT_OK, shadowOf(n).getResultIntent());
        assertTrue(a.isFinishing());
    }

    /**
     * The provider's page in the sign-in WebView: Robolectric's WebView loads nothing, so the page
     * is fetched here, its first account link followed, and the redirect handed to the view.
     */
    private static Activity signInOnTheWebPage(Intent started) throws Exception {
        // The class comes from the started intent and is narrowed with asSubclass, so every web
        // sign-in activity must be LoginTwitterActivity or a subclass, else a ClassCastException
        // is thrown.
        LoginTwitterActivity web = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(LoginTwitterActivity.class), started).setup().get();
        WebView view = web.findViewById(R.id.webview);
        // The URL the activity asked the WebView to load is fetched directly and read whole as
        // UTF-8.
        String page = new String(new URL(shadowOf(view).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        // The page is the assertion message, so a page without a link shows up in the failure.
        assertTrue(page, link.find());
        HttpURLConnection chosen = (HttpURLConnection) new URL("http://localhost:18080" + link.group(1).replace("&amp;", "&")).openConnection();
        // With redirects off, the 302 and its Location header stay visible and can be handed to
        // the WebView client as a browser would.
        chosen.setInstanceFollowRedirects(false);
        assertEquals(302, chosen.getResponseCode());
        // true means the client handled the callback URL itself instead of letting the view load
        // it, and by then it has finished the activity.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, chosen.getHeaderField("Location")));
        assertTrue(web.isFinishing());
        return web;
    }

    /**
     * Shared by the Twitter and Yahoo tests: the result must be sent back with the same intent the
     * screen started, so the started intent is taken with getNextStartedActivityForResult.
     */
    private void signInThroughTheWeb(int buttonId, String userHash) throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(buttonId).performClick();
        Await.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        Activity web = signInOnTheWebPage(started.intent);
        // The web activity's result code and result intent are passed back to the sign-in screen
        // unchanged.
        shadowOf(a).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        Await.until(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(userHash, LoginFacade.getUserHash());
        assertTrue(LoginFacade.isLogined());
    }

    @Test
    public void twitterAccountSignsIn() throws Exception {
        signInThroughTheWeb(R.id.login_twitter_button, "u-ken");

        // the account has no e-mail: the account screen shows the name, no e-mail, and works
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The account screen lives in the artist app, so its view ids come from that module's R.
        assertEquals("Ken", account.<TextView>findViewById(jp.quatenex.android.artist.ygfamily.R.id.settingAccountUserName).getText().toString());
        assertEquals("", account.<TextView>findViewById(jp.quatenex.android.artist.ygfamily.R.id.settingAccountEmail).getText().toString());
        // The logout button on the account screen ends the session that the web sign-in opened.
        account.findViewById(jp.quatenex.android.artist.ygfamily.R.id.settingAccountLogoutBtn).performClick();
        assertFalse(LoginFacade.isLogined());
    }

    @Test
    public void yahooOpenIdSignsIn() throws Exception {
        signInThroughTheWeb(R.id.login_yahoo_button, "u-mina");
    }

    @Test
    public void unregisteredLineAccountRegistersOnTheLinkScreen() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.login_line_button).performClick();
        Await.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        NewLinkAccountActivity n = Robolectric.buildActivity(NewLinkAccountActivity.class, next).setup().get();
        assertEquals("Liner", ((ClearableEditText) n.findViewById(R.id.user_name_edit)).getText().toString());
        ((CheckBox) n.findViewById(R.id.login_agree_check)).setChecked(true);
        n.findViewById(R.id.register_account_btn).performClick();
        Await.until(n::isFinishing);
        // Registering a LINE account saves its access token under the account's mid, which
        // getSavedLineAccessToken reads back.
        assertEquals("line-token-standin", LoginFacade.getSavedLineAccessToken("line-mid-standin"));
        shadowOf(a).receiveResult(next, Activity.RESULT_OK, shadowOf(n).getResultIntent());
        assertTrue(a.isFinishing());
        // Here the session is checked only after the link screen's result reached the sign-in
        // screen.
        assertTrue(LoginFacade.isLogined());
        assertEquals("Liner", LoginFacade.getAccount().getNickname());
    }
}

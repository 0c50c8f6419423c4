package jp.quatenex.android.artist.ygfamily.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class CafeScreensTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /** Signs in as the login library stores it: the user hash and the NJID_AUT cookie. */
    static void signIn(String userHash, String auth) {
        PersistentLoginInfo info = new PersistentLoginInfo(RuntimeEnvironment.getApplication());
        BasicClientCookie cookie = new BasicClientCookie(PersistentLoginInfo.NJID_AUT_COOKIE, auth);
        cookie.setDomain("localhost");
        cookie.setPath("/");
        info.authCookie = new BasicCookieStore();
        info.authCookie.addCookie(cookie);
        info.userHash = userHash;
        info.save();
    }

    /** Runs the main looper until the condition holds, while the pool threads work. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void popupOpensTheFanCafeBoardsThenThePostList() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CafeApplication.getInstance().startCafe(host, "All:title_fancafe:boardlist");
        CafeBoardListActivity boards = next(host, CafeBoardListActivity.class);
        ListView list = boards.findViewById(R.id.cafeBoardListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        list.performItemClick(null, 0, 0);
        await(() -> shadowOf(boards).peekNextStartedActivity() != null);
        Intent intent = shadowOf(boards).getNextStartedActivity();
        assertEquals("jp.quatenex.android.artist.ygfamily.cafe.cafelist", intent.getAction());
        CafeListActivity posts = Robolectric.buildActivity(CafeListActivity.class, intent).setup().get();
        ListView rows = ((jp.quatenex.common.android.widget.ExRefreshableListView) posts.findViewById(R.id.listview)).getRefreshableView();
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 3);
        posts.findViewById(R.id.listview).measure(1000, 100000);
        System.out.println(texts(rows.getAdapter().getView(1, null, rows)));
    }
}

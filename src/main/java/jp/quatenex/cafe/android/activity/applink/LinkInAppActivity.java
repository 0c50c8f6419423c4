/*
 * Dispatches one tapped link and closes itself in the same onCreate, so the activity never shows a
 * screen of its own.
 */
package jp.quatenex.cafe.android.activity.applink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.quatenex.cafe.android.activity.post.ShareWebViewActivity;
import jp.quatenex.cafe.android.helper.CafeToastHelper;
import jp.quatenex.cafe.android.util.JapaneseStringUtils;

/**
 * Opens a link tapped in a post inside the app, then finishes. The data is a web address
 * ("http(s)://..." or "www...."), shown in ShareWebViewActivity, or a mention
 * "inapplink://@name", whose name is shown as a toast because this library has no member
 * profile screen. The "slideType" extra names the calling screen.
 */
public class LinkInAppActivity extends Activity {
    private static final String SCHEME_IN_APP_LINK = "inapplink://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        // A missing data Uri becomes "", which skips both branches and only finishes.
        String link = data == null ? "" : data.toString();
        if (link.startsWith(SCHEME_IN_APP_LINK)) {
            CafeToastHelper.show(link.substring(SCHEME_IN_APP_LINK.length()).trim());
        } else if (link.length() > 0) {
            Intent intent = new Intent(this, ShareWebViewActivity.class);
            // Any other non-empty text goes through getHttpUrl before it is passed under the
            // "ShareUrlData" extra.
            intent.putExtra("ShareUrlData", JapaneseStringUtils.getHttpUrl(link));
            startActivity(intent);
        }
        finish();
    }
}

/*
 * Shows a share page in a WebView, loading the URL from the ShareUrlData extra with JavaScript,
 * DOM storage and script-opened windows enabled. On API levels above 7, pages with SSL certificate
 * errors are refused.
 */
package jp.quatenex.cafe.android.activity.post;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.CafeApplication;
import jp.quatenex.cafe.android.activity.BaseActivity;

public class ShareWebViewActivity extends BaseActivity {

    

    WebView webview;

    class ShareWebClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            handler.cancel(); // SSL証明書エラー時は読み込みを中止する。
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asks the application for a garbage collection before super.onCreate and layout
        // inflation.
        CafeApplication.hopeVMDoesGarbageCollection();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_page);
        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText(getString(R.string.text_share));
        String reallyUrl = getIntent().getStringExtra("ShareUrlData");
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // API levels above 7 get the client that cancels SSL errors; older ones use the default
        // WebViewClient.
        if (Build.VERSION.SDK_INT > 7) {
            webview.setWebViewClient(new ShareWebClient());
        } else {
            webview.setWebViewClient(new WebViewClient());
        }
        webview.loadUrl(reallyUrl);

    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard before the activity leaves the foreground.
        hideInputMethodIfNeeded();
        super.onPause();
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }
}

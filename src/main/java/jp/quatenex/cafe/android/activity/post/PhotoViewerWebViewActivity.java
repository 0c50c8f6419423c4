/*
 * Full-screen image viewer: createLauncherIntent packs the address, onCreate sets up a WebView for
 * zooming and loads it, and onDestroy releases the WebView.
 */
package jp.quatenex.cafe.android.activity.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.activity.BaseActivity;

/**
 * Shows an original image (the "url" extra) in a WebView, zoomable, from the photo viewer's
 * "see original" menu.
 */
public class PhotoViewerWebViewActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";

    private WebView webview;

    /**
     * Starting the viewer through this keeps the extra key private to the class.
     */
    public static Intent createLauncherIntent(Context context, String url) {
        return new Intent(context, PhotoViewerWebViewActivity.class).putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_webview_photo_viewer);
        webview = (WebView) findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        settings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode opens the image scaled to the screen width,
        // and the built-in controls zoom in from there.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps any followed page inside this WebView instead of handing it
        // to a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        webview.destroy();
        super.onDestroy();
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }
}

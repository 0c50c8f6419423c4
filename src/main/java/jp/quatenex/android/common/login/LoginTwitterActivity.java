/*
 * Subclasses change only getAuthUrl, while the WebView client stays the same, so every such screen
 * returns the callback URI the same way.
 */
package jp.quatenex.android.common.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 認証ページ(WebView)画面
 * 
 * extra "auth_url" のページを開く。ページが CALLBACK_SCHEME の URL に進んだら、その URL を
 * data に入れて RESULT_OK で終了する。
 */
public class LoginTwitterActivity extends Activity {

	public static final String CALLBACK_SCHEME = "ygflogin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_webview);

		WebView webView = (WebView)findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// Any other scheme loads normally in the WebView, because returning false leaves
				// the load to it.
				if (!CALLBACK_SCHEME.equals(uri.getScheme())) {
					return false;
				}
				// Returning true below stops the WebView from loading the callback URL itself.
				setResult(RESULT_OK, new Intent().setData(uri));
				finish();
				return true;
			}
		});
		webView.loadUrl(getAuthUrl());
	}

	/**
	 * This screen reads the start URL from the "auth_url" extra; subclasses build the URL instead.
	 */
	protected String getAuthUrl() {
		return getIntent().getStringExtra("auth_url");
	}
}

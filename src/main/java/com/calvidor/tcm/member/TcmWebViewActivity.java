/*
 * Shows the page from the webUrl extra in a WebView with JavaScript and DOM storage on. It keeps
 * navigation inside the view, copies the page title into the title bar, and makes back step
 * through page history first. The title-bar back button leaves the activity directly.
 */
package com.calvidor.tcm.member;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.tcm.member.base.BaseActivity;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.MyFragmentActivityManager;

/**
 * 网页页面：显示 "webUrl" 传入的地址
 */
@SuppressLint("SetJavaScriptEnabled")
public class TcmWebViewActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "TcmWebViewActivity";
	private WebView mWebView;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tcm_web_view);
		title = (TextView) findViewById(R.id.id_Title);
		ImageView backButton = (ImageView) findViewById(R.id.id_title_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.id_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient makes followed links load in this WebView instead of being handed
		// to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String t) {
				// 标题栏显示网页标题
				if (!TextUtils.isEmpty(t)) {
					// An empty title keeps the previous text.
					title.setText(t);
				}
			}
		});
		String url = getIntent().getStringExtra("webUrl");
		Logcat.i(TAG, "webUrl:" + url);
		// With no URL the view stays blank.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_title_back) {
			close();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页内后退
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			// This runs only when history exists; otherwise the key falls through to default
			// handling.
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void close() {
		// Removes this activity from the manager before finishing.
		MyFragmentActivityManager.newInstance(this).popOneActivity(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView before the activity's own teardown.
		mWebView.destroy();
		super.onDestroy();
	}
}

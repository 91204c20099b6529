/*
 * Shows an ad page: onCreate loads the intent's data url in a WebView with network images blocked,
 * and registers a receiver for AdConstants.CLOSE_ACTION that finishes the page; onDestroy
 * unregisters it. Back walks the WebView history until backLocked is set, then closes the page.
 */
package com.zl.cover;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.zl.ttpk.config.AdConstants;

/**
 * 广告页面：在 WebView 中打开 intent 中的地址。
 */
public class WebPageActivity extends Activity {
	WebView webView;
	String url;
	/** Set once the error page is shown; back then closes the page. */
	boolean backLocked = false;

	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getDataString();
		webView = new WebView(this);
		// Network images load only once the page has finished, see PageWebViewClient.
		webView.getSettings().setBlockNetworkImage(true);
		webView.setWebViewClient(new PageWebViewClient(this));
		setContentView(webView);
		webView.loadUrl(url);
		IntentFilter filter = new IntentFilter(AdConstants.CLOSE_ACTION);
		// From API 33 a receiver registered at run time needs an export flag;
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(closeReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Once backLocked is set, the history is skipped, so back closes the page instead of
		// returning to the failed one.
		if (!backLocked && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	static void showError(WebPageActivity activity, String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Web view client for WebPageActivity that turns network images back on once a page finishes. If
 * the failing URL is the activity's own URL, with or without a trailing slash, it loads an inline
 * error page and sets backLocked. Every received error also shows a failure message.
 */
package com.zl.cover;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageWebViewClient extends WebViewClient {
	private WebPageActivity host;

	PageWebViewClient(WebPageActivity activity) {
		this.host = activity;
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		this.host.webView.getSettings().setBlockNetworkImage(false);
		super.onPageFinished(webView, url);
	}

	@Override
	public final void onReceivedError(WebView webView, int errorCode, String description,
			String failingUrl) {
		if (this.host.url.equalsIgnoreCase(failingUrl)
				|| (this.host.url + "/_zl.cs".replace("_zl.cs", ""))
						.equalsIgnoreCase(failingUrl)) {
			this.host.webView.loadData(
					"<h1>Page load Error !</h1>_zl.cs".replace("_zl.cs", ""),
					"text/html", "UTF-8");
			this.host.backLocked = true;
		}
		WebPageActivity.showError(this.host,
				"加载失败_zl.cs".replace("_zl.cs", ""));
	}
}

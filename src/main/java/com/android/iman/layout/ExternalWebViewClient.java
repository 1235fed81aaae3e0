/*
 * WebView client that opens the shared loading dialog whenever a page starts loading and logs each
 * URL it loads.
 */
package com.android.iman.layout;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.iman.dialogs.AppUtils;

class ExternalWebViewClient extends WebViewClient {

	final ExternalActivity activity;

	ExternalWebViewClient(final ExternalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Every navigation, redirects included, shows the dialog again; ExternalChromeClient hides
		// it at progress 100, not onPageFinished here.
		AppUtils.showLoadingDialog(this.activity);
		Log.d("*************************", url);

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

}

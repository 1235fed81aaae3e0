/*
 * Chrome client that closes the shared loading dialog once a WebView page reports full progress.
 */
package com.android.iman.layout;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.iman.dialogs.AppUtils;

class ExternalChromeClient extends WebChromeClient {

	final ExternalActivity activity;

	ExternalChromeClient(final ExternalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		// Only the final value of 100 closes the dialog, so pages that never reach 100 leave it
		// showing.
		if (progress == 100) {
			AppUtils.hideLoadingDialog();
		}
		super.onProgressChanged(view, progress);
	}

}

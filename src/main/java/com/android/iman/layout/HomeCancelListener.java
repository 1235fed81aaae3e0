/*
 * Closes the home activity when the dialog it is registered on is cancelled, for example with
 * back.
 */
package com.android.iman.layout;

import android.content.DialogInterface;

class HomeCancelListener implements DialogInterface.OnCancelListener {

	final HomeActivity activity;

	HomeCancelListener(final HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		this.activity.finish();
	}

}

/*
 * Click listener that closes the dialog it was built with when the view is tapped.
 */
package com.android.iman.dialogs;

import android.app.Dialog;
import android.view.View;

final class DismissListener implements View.OnClickListener {

	final Dialog dialog;
	
	DismissListener(Dialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}

/*
 * Closes the given dialog when its view is clicked. The AccountProfileEditActivity reference is
 * stored alongside it but not read here.
 */
package com.android.iman.layout;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {

	final AccountProfileEditActivity activity;
	final Dialog dialog;
	
	DismissClickListener(AccountProfileEditActivity activity, Dialog dialog){
	   this.activity = activity;
	    this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
	    dialog.dismiss();
	}
}

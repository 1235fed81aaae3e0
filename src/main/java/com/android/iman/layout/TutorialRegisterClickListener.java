/*
 * Opens RegisterActivity from the tutorial. The tutorial is not finished, so Back returns to it.
 */
package com.android.iman.layout;

import android.content.Intent;
import android.view.View;

class TutorialRegisterClickListener implements View.OnClickListener {

	final TutorialActivity activity;

	TutorialRegisterClickListener(TutorialActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent registerIntent = new Intent(activity, RegisterActivity.class);
		activity.startActivity(registerIntent);
	}
}

package com.android.iman.layout;

import android.content.Intent;
import android.view.View;

/**
 * Opens the login screen from the tutorial.
 */
class TutorialLoginClickListener implements View.OnClickListener {

	final TutorialActivity activity;

	TutorialLoginClickListener(TutorialActivity activity){
	    this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent loginIntent = new Intent(activity, LoginActivity.class);
		activity.startActivity(loginIntent);
	}
}

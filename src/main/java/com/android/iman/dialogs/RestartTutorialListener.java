/*
 * Click listener that restarts the app at the tutorial screen and closes its dialog.
 */
package com.android.iman.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.IntentCompat;
import android.view.View;

import com.android.iman.layout.TutorialActivity;

final class RestartTutorialListener implements View.OnClickListener {

	final Activity activity;
	final Dialog dialog;
	RestartTutorialListener(Activity activity, Dialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, TutorialActivity.class);
		// The first intent only supplies the tutorial component; makeRestartActivityTask clears
		// the current task and starts the tutorial as its new root.
		Intent mainIntent = IntentCompat.makeRestartActivityTask(intent.getComponent());
		activity.startActivity(mainIntent);
		dialog.dismiss();
	}	
}

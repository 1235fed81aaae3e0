/*
 * Turns messages on RankActivity's handler into screen changes. Code 21 hands the activity's
 * countries list to its backPressHandler fragment and shows that fragment in fragment_container.
 * Code 11015 shows the invalid-session dialog, and any other code shows an error dialog.
 */
package com.android.iman.layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.iman.dialogs.AppUtils;
import com.sexyono.android.son.R;

import java.io.Serializable;

/**
 * Helper class to handle messages: loader 21 shows the ranking fragment with the loaded countries,
 * other codes are server errors.
 */
class RankHandler extends Handler {

	final RankActivity activity;

	RankHandler(RankActivity rankActivity) {
		this.activity = rankActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 21:
			// While countries is still null, message 21 changes nothing on screen.
			if (activity.countries != null) {
				Bundle args = new Bundle();
				args.putSerializable("countries", (Serializable) activity.countries);
				activity.backPressHandler.setArguments(args);
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_container, activity.backPressHandler).commit();
			}
			break;
		case 11015:
			AppUtils.showInvalidSessionDialog(activity);
			break;
		default:
			// Reads activity.error, so it must be set before any code other than 21 or 11015 is
			// sent.
			AppUtils.showErrorDialog(activity, activity.error.getMessage());
		}
	}
}

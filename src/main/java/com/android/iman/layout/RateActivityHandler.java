/*
 * Acts on messages posted for RateActivity. Message 21 shows the rating screen, 11015 shows the
 * invalid session dialog, and any other number shows an error dialog built from the activity's
 * stored error.
 */
package com.android.iman.layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;

import com.android.iman.dialogs.AppUtils;
import com.sexyono.android.son.R;

import java.io.Serializable;

/**
 * Helper class to handle messages
 */
class RateActivityHandler extends Handler {

	final RateActivity activity;
	
	RateActivityHandler(RateActivity rateActivity) {
		this.activity = rateActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 21:
			// Without a loaded country list nothing is shown, since RateFragment.onCreate needs
			// the list under the key countries.
			if(activity.countries != null) {
				Bundle args = new Bundle();
				// The cast needs the list's runtime class to be Serializable; otherwise it throws.
				args.putSerializable("countries", (Serializable) activity.countries);
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				RateFragment rateFragment = new RateFragment();
				rateFragment.setArguments(args);
						
				fragmentManager.beginTransaction()
						.replace(R.id.fragment_container, rateFragment).commit();
			}
			break;
        case 11015:
        	AppUtils.showInvalidSessionDialog(activity);
        	break;
        default:
        	// The error field must be set before any other message number is posted.
        	AppUtils.showErrorDialog(activity, activity.error.getMessage());
		}
	}
}

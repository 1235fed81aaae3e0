/*
 * Turns the numbers posted by RateFragment.handleLoadResult into UI actions. Loader ids 1 to 3
 * show the next account, 11015 shows the invalid session dialog, and others show an error dialog.
 */
package com.android.iman.layout;

import android.os.Handler;
import android.os.Message;

import com.android.iman.dialogs.AppUtils;

/**
 * Helper class to handle messages
 */
class RateFragmentHandler extends Handler {

	final RateFragment fragment;
	
	RateFragmentHandler(RateFragment rateFragment) {
		this.fragment = rateFragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
		case 2:
		case 3:
			fragment.showNextAccount();
			break;
        case 11015:
        	AppUtils.showInvalidSessionDialog(fragment.getActivity());
        	break;
        default:
        	// Uses the error that the fragment stored before posting.
        	AppUtils.showErrorDialog(fragment.getActivity(), fragment.error.getMessage());
		}
	}
}

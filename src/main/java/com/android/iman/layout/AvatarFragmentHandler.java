/*
 * Turns the numbers that AvatarRegisterFragment.handleUploadResult posts into UI actions. A
 * successful upload posts its loader id, and a failure posts the server's error code.
 */
package com.android.iman.layout;

import android.os.Handler;
import android.os.Message;

import com.android.iman.dialogs.AppUtils;

class AvatarFragmentHandler extends Handler {

	final AvatarRegisterFragment fragment;
	
	AvatarFragmentHandler(AvatarRegisterFragment avatarRegisterFragment) {
		this.fragment = avatarRegisterFragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Ids 0 and 1 are the file and URL upload loaders; either one reports success to the host
		// activity.
		case 0:
		case 1:
			//Notify the hosting activity that the avatar has been registered
			AvatarRegisterFragment.listener.onAvatarRegistered();
			break;
        case 11015:
        	AppUtils.showInvalidSessionDialog(fragment.getActivity());
        	break;
        default:
        	// Reads the error the fragment stored just before posting, so this branch relies on
        	// that field being set first.
        	AppUtils.showErrorDialog(fragment.getActivity(), fragment.error.getMessage());
		}
	}
}

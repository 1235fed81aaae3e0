/*
 * Turns RegisterPhoneFragment results into UI actions on the main thread. Message 17 calls the
 * static listener. Code 11015 shows the invalid-session dialog. Any other code shows the owner's
 * stored error message.
 */
package com.android.iman.layout;

import android.os.Handler;
import android.os.Message;

import com.android.iman.dialogs.AppUtils;

class ResultHandler extends Handler {

	final RegisterPhoneFragment owner;

	ResultHandler(RegisterPhoneFragment owner) { this.owner = owner; }

	@Override
	public void handleMessage(Message msg) {
	    switch(msg.what){
		case 17: /* phone validation loader */
			// RegisterPhoneFragment.listener is static and must be assigned before message 17
			// arrives.
			RegisterPhoneFragment.listener.onLoaded();
			break;
		case 11015: /* Se vencio el token */
			AppUtils.showInvalidSessionDialog(owner.getActivity());
			break;
		default:
			// This relies on owner.error having been set before the message was sent.
			AppUtils.showErrorDialog(owner.getActivity(), owner.error.getMessage());
			break;

	    }
	}
	    
	
}

/*
 * Runs SettingsFragment's follow-up actions on the main thread, keyed by loader id on success or
 * by error code on failure. A saved update shows a toast and closes the screen. A read fills the
 * controls. Logout and deletion both run logout(). Code 11015 shows the invalid-session dialog.
 * Any other code shows the message of the stored owner.error.
 */
package com.android.iman.layout;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.iman.dialogs.AppUtils;
import com.sexyono.android.son.R;

class SettingsHandler extends Handler {
	final SettingsFragment owner;

	SettingsHandler(SettingsFragment owner) {
	    this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
		case 1: /* settings updated */
		    Toast.makeText(
			    owner.getActivity(),
			    owner.getString(R.string.toast_settings_edited),
			    Toast.LENGTH_LONG).show();
		    owner.getActivity().finish();
		    break;
		case 2: /* settings read */
		    owner.populateSettings();
		    break;
		case 19: /* logout */
		    owner.logout();
		    break;

		case 20: /* account deleted */
		    owner.logout();
		    break;
		// Shows the same toast as case 1 but leaves the activity open.
		case 18:
		    Toast.makeText(
			    owner.getActivity(),
			    owner.getString(R.string.toast_settings_edited),
			    Toast.LENGTH_LONG).show();

		    break;
		case 11015: /* Se vencio el token */
		    AppUtils.showInvalidSessionDialog(owner.getActivity());
		    break;

		default:
		    // Relies on onLoadFinished having set owner.error before posting this code.
		    AppUtils.showErrorDialog(owner.getActivity(),
			    owner.error.getMessage());
		    break;

	    }
	}
    }

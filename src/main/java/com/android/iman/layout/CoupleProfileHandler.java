/*
 * Reacts to results sent to the couple profile activity. Message 11 shows the reported toast, 12
 * shows the banned toast, and 11015 shows the invalid-session dialog. Any other value shows an
 * error dialog with the activity's stored error message. Every case then finishes the activity.
 */
package com.android.iman.layout;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.iman.dialogs.AppUtils;
import com.sexyono.android.son.R;

class CoupleProfileHandler extends Handler {

	final CoupleProfileActivity activity;

	CoupleProfileHandler(CoupleProfileActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 11:
			Toast.makeText(activity, activity.getString(R.string.toast_reported),
					Toast.LENGTH_LONG).show();
			break;

		case 12:
			Toast.makeText(activity, activity.getString(R.string.toast_banned),
					Toast.LENGTH_LONG).show();
			break;

		case 11015:
			AppUtils.showInvalidSessionDialog(activity);
			break;

		default:
			AppUtils.showErrorDialog(activity, activity.error.getMessage());
			break;
		}
		activity.finish();
	}
}

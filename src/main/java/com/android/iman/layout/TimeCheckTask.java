/*
 * Shows a loading dialog, fetches the network time off the main thread, then always shows a
 * wrong-time error. If the time is nonzero, the network time is formatted as HH:mm and inserted
 * into the message. If it is zero, a generic message is shown.
 */
package com.android.iman.layout;

import android.os.AsyncTask;

import com.android.iman.dialogs.AppUtils;
import com.sexyono.android.son.R;

class TimeCheckTask extends AsyncTask<Void, Void, Long> {
		final SplashActivity activity;

		TimeCheckTask(SplashActivity activity) { this.activity = activity; }

		@Override
		protected void onPreExecute() {
			/* Mostrar un loading dialog */
			AppUtils.showLoadingDialog(activity);
		}

		@Override
		protected Long doInBackground(Void... params) {
			// Runs on a worker thread, so the network call does not block the UI.
			return activity.getNetworkTime();
		}

		@Override
		protected void onPostExecute(Long timestamp) {
			// Runs on the main thread, so it may touch dialogs.
			showTimestampError(timestamp);
		};

		protected void showTimestampError(Long timestamp) {
			AppUtils.hideLoadingDialog();
			String message = activity.getString(R.string.wrong_timestamp);
			// The result must be non-null, since comparing it with 0 unboxes it. A value of 0
			// keeps the generic message.
			if (timestamp != 0) {
				String time = activity.formatDate(timestamp, "HH:mm");
				message = String
						.format(activity.getString(R.string.wrong_timestamp_networktime),
								time);
			}

			AppUtils.showErrorDialogWithFinish(activity, message, true);
		}

	}

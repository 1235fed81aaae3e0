/*
 * Dialog button handler that opens the system location-source settings screen from the home
 * activity.
 */
package com.android.iman.layout;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsListener implements DialogInterface.OnClickListener {

	final HomeActivity activity;

	LocationSettingsListener(final HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The pressed button index is ignored, so any button this listener is attached to opens
		// settings.
		this.activity.startActivity(new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS));

	}

}

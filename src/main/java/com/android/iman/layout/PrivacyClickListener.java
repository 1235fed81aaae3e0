/*
 * Opens the privacy page inside ExternalActivity, using AppConfig.PRIVACY_URL as the URL extra.
 * The settings screen stays on the back stack.
 */
package com.android.iman.layout;

import android.content.Intent;
import android.view.View;

import com.android.iman.dialogs.AppConfig;

class PrivacyClickListener implements View.OnClickListener{
    final SettingsFragment owner;

    PrivacyClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
	Intent externalIntent = new Intent(owner.getActivity(), ExternalActivity.class);
	externalIntent.putExtra("URL", AppConfig.PRIVACY_URL);
	owner.startActivity(externalIntent);
    }
}

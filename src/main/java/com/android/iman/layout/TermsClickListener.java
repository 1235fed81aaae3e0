/*
 * Opens the terms page in ExternalActivity with AppConfig.TERMS_URL as the URL extra. The fragment
 * starts it, so settings stays underneath.
 */
package com.android.iman.layout;

import android.content.Intent;
import android.view.View;

import com.android.iman.dialogs.AppConfig;

class TermsClickListener implements View.OnClickListener{
    final SettingsFragment owner;

    TermsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
	Intent externalIntent = new Intent(owner.getActivity(), ExternalActivity.class);
	externalIntent.putExtra("URL", AppConfig.TERMS_URL);
	owner.startActivity(externalIntent);
    }
}

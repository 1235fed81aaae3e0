/*
 * Opens the contact page inside ExternalActivity, passing AppConfig.CONTACT_URL as the URL extra.
 * The fragment starts that activity, so the settings screen stays underneath it.
 */
package com.android.iman.layout;

import android.content.Intent;
import android.view.View;

import com.android.iman.dialogs.AppConfig;

class ContactClickListener implements View.OnClickListener{
    final SettingsFragment owner;

    ContactClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
	Intent externalIntent = new Intent(owner.getActivity(), ExternalActivity.class);
	externalIntent.putExtra("URL", AppConfig.CONTACT_URL);
	owner.startActivity(externalIntent);
    }
}

/*
 * Closes the delete-account confirmation dialog without starting any loader, so the account is
 * left as it was.
 */
package com.android.iman.layout;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener{
    final SettingsFragment owner;
    final Dialog dialog;
    
    CancelClickListener(SettingsFragment owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
    	dialog.dismiss();
    }
}

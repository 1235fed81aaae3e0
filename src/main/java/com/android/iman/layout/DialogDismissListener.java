/*
 * Registered on the delete-confirmation dialog. When that dialog is dismissed, it calls dismiss on
 * the same dialog.
 */
package com.android.iman.layout;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener{

    final SettingsFragment owner;
    
    DialogDismissListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    	dialog.dismiss();
    }
}

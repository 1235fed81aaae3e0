/*
 * Opens the confirmation dialog. The account is only deleted after ConfirmDeleteClickListener is
 * pressed.
 */
package com.android.iman.layout;

import android.view.View;

class DeleteAccountClickListener implements View.OnClickListener{
    final SettingsFragment owner;

    DeleteAccountClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
	owner.showDeleteConfirmDialog();
    }
}

/*
 * Handles the accept button of the delete-account dialog. It starts loader 20, a tokenized DELETE
 * on AppConfig.ACCOUNT_URL with empty params, and passes SettingsFragment as its callbacks. On a
 * 200 response, SettingsHandler's case 20 then calls logout().
 */
package com.android.iman.layout;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.iman.api.HttpMethod;
import com.android.iman.dialogs.AppConfig;

class ConfirmDeleteClickListener implements View.OnClickListener{

    final SettingsFragment owner;
    final Dialog dialog;
    
    ConfirmDeleteClickListener(SettingsFragment owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
    	Bundle params = new Bundle();
    	Bundle args = new Bundle();
		args.putParcelable("ARGS_URI", Uri.parse(AppConfig.ACCOUNT_URL));
		args.putParcelable("ARGS_PARAMS", params);
		args.putBoolean("ARGS_TOKENIZED", true);
		args.putInt("ARGS_HTTPVERB", HttpMethod.DELETE.getCode());
		// loader 20: delete account
		owner.getActivity().getSupportLoaderManager().restartLoader(20, args, owner);
		dialog.dismiss();
    }
}

/*
 * Starts logout on the server with a tokenized DELETE of the access token, sent as loader 19 with
 * empty params. SettingsFragment receives the result, and on a 200 response SettingsHandler's case
 * 19 runs the local logout().
 */
package com.android.iman.layout;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.iman.api.HttpMethod;
import com.android.iman.dialogs.AppConfig;

class LogoutClickListener implements View.OnClickListener{
    final SettingsFragment owner;

    LogoutClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
		Bundle params = new Bundle();
		Bundle args = new Bundle();
		args.putParcelable("ARGS_URI",
				Uri.parse(AppConfig.ACCESS_TOKEN_URL));
		args.putParcelable("ARGS_PARAMS", params);
		args.putBoolean("ARGS_TOKENIZED", true);
		args.putInt("ARGS_HTTPVERB",
				HttpMethod.DELETE.getCode());
		// loader 19: logout
		owner.getActivity().getSupportLoaderManager().restartLoader(19, args,
				owner);
    }
}

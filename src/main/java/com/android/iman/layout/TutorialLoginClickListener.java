package com.android.iman.layout;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sexyono.android.son.R;

/**
 * Opens the login screen from the tutorial. Built with the link-accounts dialog, it reads the
 * password field from that dialog, so that dialog's layout must contain R.id.password.
 */
class TutorialLoginClickListener implements View.OnClickListener {

	final TutorialActivity activity;
	final Dialog dialog;

	TutorialLoginClickListener(TutorialActivity activity){
	    this(activity, null);
	}

    TutorialLoginClickListener(TutorialActivity pActivity, Dialog pDialog) {
        activity = pActivity;
        dialog = pDialog;
    }

	@Override
	public void onClick(View v) {
		if (dialog == null) {
			Intent loginIntent = new Intent(activity, LoginActivity.class);
			activity.startActivity(loginIntent);
			return;
		}
        EditText password = (EditText) dialog.findViewById(R.id.password);

        // Verifica se a senha tem ao menos 6 caracteres
        if(password.getText().toString().length() < 6) {
            password.setError(activity.getString(R.string.invalid_name));
            password.requestFocus();
        }else {

            Intent next = new Intent(activity, LoginActivity.class);
            // The email comes from the activity's account, so account must be set before this
            // dialog can be confirmed.
            next.putExtra("LOGIN_DATA",
                new String[] { activity.account.getEmail(), password.getText().toString() });
                next.putExtra("FACEBOOK_ID", activity.account.getFbId());

                // Abre a tela de login
                activity.startActivity(next);
        }
	}
}

/*
 * Acts on TutorialActivity results on the main thread. Code 0 redirects a logged-in user. Code
 * 11017 opens the link-accounts dialog. Code 11015 shows the Facebook login error, which differs
 * from its meaning in the settings and splash handlers. Any other code shows activity.error's
 * message.
 */
package com.android.iman.layout;

import android.os.Handler;
import android.os.Message;

import com.android.iman.dialogs.AppUtils;
import com.sexyono.android.son.R;

class TutorialHandler extends Handler {

	final TutorialActivity activity;

	TutorialHandler(TutorialActivity tutorialActivity) { this.activity = tutorialActivity; }

	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 0:
		activity.redirectIfLoggedIn();
		break;
	    case 11015: /* Error al iniciar sesion usando Facebook */
		AppUtils.showErrorDialog(activity,
			activity.getString(R.string.error_login_facebook));
		break;
	    case 11017: /* Mostrar pantalla para vincular cuentas */
		activity.showLinkAccountsDialog();
		break;
	    default:
		AppUtils.showErrorDialog(activity,
			activity.error.getMessage());
		break;

	    }
	}

}

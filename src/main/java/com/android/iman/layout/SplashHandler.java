/*
 * Acts on the outcomes of the splash screen's requests on the main thread. Codes 1 and 2 continue
 * routing. Code 3 continues after the version check. Code 4 carries out the pending deep-link
 * route stored in AppConfig.currentRoute. The known error codes each get their own response: an
 * invalid link, a wrong device time, or an expired token. Any other code clears the route and
 * shows activity.error's message.
 */
package com.android.iman.layout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.android.iman.dialogs.PageRoute;
import com.sexyono.android.son.R;

class SplashHandler extends Handler {
	final SplashActivity activity;

	SplashHandler(SplashActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 1:
	    case 2:
		activity.routeToNextScreen();
		break;
	    case 11002:
		// Drops the pending route before the invalid-link error is shown.
		AppConfig.currentRoute = null;
		AppUtils.showErrorDialogWithFinish(activity,
			activity.getString(R.string.toast_invalid_link), true);
		break;
	    case 11013:
		/* Hora del dispositivo incorrecta */
		new TimeCheckTask(activity).execute();
		break;
	    case 11015: /* Se vencio el token */
		// Tokens are cleared before the tutorial starts, so the tutorial sees a logged-out state.
		AppUtils.clearTokens();
		Intent tutorialIntent = new Intent(activity,
			TutorialActivity.class);
		activity.startActivity(tutorialIntent);
		break;
	    case 3:
		activity.routeAfterVersionCheck();
		break;
	    case 4:
		// Enum constants are singletons, so == is enough here. Any route other than these two does
		// nothing in case 4.
		if (AppConfig.currentRoute == PageRoute.VALIDATEEMAIL) {
		    Bundle valEmail = new Bundle();
		    valEmail.putString(activity.getString(R.string.validated_email),
			    "1");
		    // The bundle marks the e-mail as validated with the value "1" under the
		    // validated_email key.
		    activity.changeAccount(valEmail);
		} else if (AppConfig.currentRoute == PageRoute.RECOVERYPASSWORD) {
		    PasswordRecoveryFragment recovery = new PasswordRecoveryFragment();
		    FragmentTransaction ft = activity
			    .getSupportFragmentManager()
			    .beginTransaction();
		    // android.R.id.content is the activity's root content container, so the recovery
		    // fragment takes over the whole screen.
		    ft.replace(android.R.id.content, recovery);
		    ft.commit();
		}
		break;
	    default:
		// Clears the route so it is not used after a failure the handler has no specific case for.
		AppConfig.currentRoute = null;
		AppUtils.showErrorDialogWithFinish(activity, activity.error.getMessage(),
			true);
		break;
	    }
	}
    }

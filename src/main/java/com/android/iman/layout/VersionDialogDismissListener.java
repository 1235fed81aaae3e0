/*
 * When the version dialog is dismissed, a mandatory update sends the activity home; otherwise it
 * redirects a logged-in user and finishes. The dialog reference is then cleared.
 */
package com.android.iman.layout;

import android.content.DialogInterface;

import com.android.iman.api.model.AppVersion.AppUpdate;

class VersionDialogDismissListener implements DialogInterface.OnDismissListener{
    final VersionActivity activity;

    VersionDialogDismissListener(VersionActivity pActivity) {
        activity = pActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(activity.updateType == AppUpdate.MANDATORY){
            activity.goHome();
        }else{
            activity.redirectIfLoggedIn();
            activity.finish();
        }
        activity.dialog = null;
    }
}

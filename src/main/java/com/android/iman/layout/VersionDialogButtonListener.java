/*
 * On the version dialog button, a mandatory update sends the activity home and any other update
 * finishes it; either way the dialog is then dismissed.
 */
package com.android.iman.layout;

import android.view.View;

import com.android.iman.api.model.AppVersion.AppUpdate;

class VersionDialogButtonListener implements View.OnClickListener{
    final VersionActivity activity;

    VersionDialogButtonListener(VersionActivity pActivity) {
        activity = pActivity;
    }

    @Override
    public void onClick(View v) {
        if(activity.updateType == AppUpdate.MANDATORY){
            activity.goHome();
        }else{
            activity.finish();
        }
        activity.dialog.dismiss();
    }
}

/*
 * Dismiss listener for the invalid-session dialog. It starts TutorialActivity through
 * makeRestartActivityTask, which clears the existing task and makes the tutorial its root.
 */
package com.android.iman.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.IntentCompat;

import com.android.iman.layout.TutorialActivity;

final class RestartTutorialOnDismissListener implements DialogInterface.OnDismissListener {
    final Activity activity;

    RestartTutorialOnDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The Intent is built only to obtain the ComponentName that makeRestartActivityTask needs.
        Intent launch = IntentCompat.makeRestartActivityTask(new Intent(activity, TutorialActivity.class).getComponent());
        activity.startActivity(launch);
        dialog.dismiss();
    }
}

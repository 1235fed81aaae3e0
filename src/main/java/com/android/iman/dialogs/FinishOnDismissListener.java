/*
 * Dismiss listener that finishes the activity when its flag is true and does nothing otherwise, so
 * every way of closing the dialog can end the screen.
 */
package com.android.iman.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnDismissListener implements DialogInterface.OnDismissListener {

    final boolean finishOnDismiss;
    final Activity activity;

    FinishOnDismissListener(boolean finishOnDismiss, Activity activity) {
        this.finishOnDismiss = finishOnDismiss;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (finishOnDismiss) {
            activity.finish();
        }
    }
}

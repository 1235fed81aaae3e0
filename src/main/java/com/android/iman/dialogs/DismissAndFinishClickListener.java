/*
 * Click listener for the OK button of showErrorDialogWithFinish. It always dismisses the dialog,
 * then finishes the activity only when the flag, which is that method's exit argument, is true.
 */
package com.android.iman.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class DismissAndFinishClickListener implements View.OnClickListener {

    final Dialog dialog;
    final boolean dismissOnClick;
    final Activity activity;

    DismissAndFinishClickListener(Dialog dialog, boolean dismissOnClick, Activity activity) {
        this.dialog = dialog;
        this.dismissOnClick = dismissOnClick;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dismissOnClick) {
            activity.finish();
        }
    }
}

/*
 * Dismisses the given dialog on click; the tutorial activity passed in is stored but not used by
 * the click.
 */
package com.android.iman.layout;

import android.app.Dialog;
import android.view.View;

class TutorialDismissClickListener implements View.OnClickListener{
    final TutorialActivity activity;
    final Dialog dialog;

    TutorialDismissClickListener(TutorialActivity pActivity, Dialog pDialog) {
        activity = pActivity;
        dialog = pDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

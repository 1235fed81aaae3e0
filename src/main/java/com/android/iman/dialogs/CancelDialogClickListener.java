/*
 * Click listener that dismisses the dialog it was built with; the report dialog uses it for its
 * cancel button.
 */
package com.android.iman.dialogs;

import android.app.Dialog;
import android.view.View;

final class CancelDialogClickListener implements View.OnClickListener {
    final Dialog dialog;

    CancelDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

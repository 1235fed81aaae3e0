/*
 * Dismiss listener that does nothing when the dialog closes.
 */
package com.android.iman.dialogs;

import android.content.DialogInterface;

final class NoOpDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}

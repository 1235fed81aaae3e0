/*
 * Runs on the UI thread after the image chooser reports an error: closes the loading dialog opened
 * for the pick, then shows the reason as a long toast.
 */
package com.android.iman.layout;

import android.widget.Toast;
import com.android.iman.dialogs.AppUtils;

class ErrorToastRunnable implements Runnable {
    final String message;
    final ImageProcessingFragment fragment;

    ErrorToastRunnable(ImageProcessingFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        AppUtils.hideLoadingDialog();
        Toast.makeText(fragment.activity, message, Toast.LENGTH_LONG).show();
    }
}

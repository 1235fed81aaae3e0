/*
 * Starts a camera capture through the fragment, then closes the source-choice dialog that
 * showPhotoDialog attached this listener to.
 */
package com.android.iman.layout;

import android.app.Dialog;
import android.view.View;

class CameraClickListener implements View.OnClickListener {
    final ImageProcessingFragment fragment;
    final Dialog dialog;

    CameraClickListener(ImageProcessingFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.takePhoto();
        dialog.dismiss();
    }
}

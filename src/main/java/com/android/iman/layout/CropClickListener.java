/*
 * Hands the current crop result to the activity listener bound in onAttach, then closes the crop
 * panel.
 */
package com.android.iman.layout;

import android.view.View;
import android.widget.Button;

class CropClickListener implements View.OnClickListener {
    final ImageProcessingFragment fragment;
    final Button cancelButton;

    CropClickListener(ImageProcessingFragment fragment, Button cancelButton) {
        this.fragment = fragment;
        this.cancelButton = cancelButton;
    }

    @Override
    public void onClick(View v) {
        ImageProcessingFragment.processingListener.onCropped(fragment.cropView.getCroppedImage());
        // Clicking cancel runs its HideCropClickListener, which sets the crop layout to GONE.
        cancelButton.performClick();
    }
}

/*
 * Applies a chosen image on the UI thread: closes the loading dialog, loads the thumbnail into the
 * crop view through the rotation-aware loader, and shows the crop panel.
 */
package com.android.iman.layout;

import android.view.View;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.android.iman.dialogs.AppUtils;

class ImageChosenRunnable implements Runnable {
    final ImageProcessingFragment fragment;
    final ChosenImage image;

    ImageChosenRunnable(ImageProcessingFragment fragment, ChosenImage image) {
        this.fragment = fragment;
        this.image = image;
    }

    @Override
    public void run() {
        AppUtils.hideLoadingDialog();

        // A null image only closes the dialog; the crop panel stays hidden.
        if (image != null) {
            fragment.thumbnail = image.getFileThumbnail();
            fragment.cropView.setImageBitmap(AppUtils.loadRotatedBitmap(fragment.thumbnail));
            fragment.cropLayout.setVisibility(View.VISIBLE);
        }
    }
}

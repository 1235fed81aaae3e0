/*
 * Launches the gallery picker through the fragment and closes the source-choice dialog built by
 * showPhotoDialog.
 */
package com.android.iman.layout;

import android.app.Dialog;
import android.view.View;

class GalleryClickListener implements View.OnClickListener {
    final ImageProcessingFragment fragment;
    final Dialog dialog;

    GalleryClickListener(ImageProcessingFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.pickFromGallery();
        dialog.dismiss();
    }
}

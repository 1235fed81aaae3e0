/*
 * Hides the crop panel; bound to the cancel button and also clicked programmatically by
 * CropClickListener after a crop is delivered.
 */
package com.android.iman.layout;

import android.view.View;

class HideCropClickListener implements View.OnClickListener {
    final ImageProcessingFragment fragment;

    HideCropClickListener(ImageProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.cropLayout.setVisibility(View.GONE);
    }
}

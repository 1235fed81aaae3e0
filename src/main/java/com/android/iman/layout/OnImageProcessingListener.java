package com.android.iman.layout;

import android.graphics.Bitmap;

/**
 * Implemented by the host activity of ImageProcessingFragment and cast in onAttach.
 */
public interface OnImageProcessingListener {
    /**
     * Se dispara cuando se ha cortado una nueva imagen.
     * @param bitmap Imagen nueva.
     */
    void onCropped(Bitmap bitmap);
}

/*
 * Stand-in for the image chooser's ImageChooserListener: told the chosen image's files, or why none came.
 */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}

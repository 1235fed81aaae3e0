/*
 * Stand-in for the image chooser's ChosenImage: the files made from a chosen picture.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    /**
     * No getFilePathOriginal() here, unlike the library.
     */
    private final String original;
    private final String thumbnail;

    ChosenImage(String original, String thumbnail) {
        this.original = original;
        this.thumbnail = thumbnail;
    }

    /** The scaled-down copy of the picture (the picture itself when no thumbnail was asked for). */
    public String getFileThumbnail() {
        return thumbnail;
    }

    @Override
    public String toString() {
        return original + " (" + thumbnail + ")";
    }
}

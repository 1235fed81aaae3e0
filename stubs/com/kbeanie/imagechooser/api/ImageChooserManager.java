/*
 * Stand-in for the image chooser's ImageChooserManager. choose() sends the gallery (type 291) or
 * camera (type 294) intent through the fragment, with request code = type; submit() turns the
 * result into files in the named folder on external storage (the original and, when asked, a
 * thumbnail at most THUMBNAIL_SIZE pixels on its longer side keeping the EXIF orientation) and tells
 * the listener.
 */
package com.kbeanie.imagechooser.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private static final int GALLERY = 291;
    private static final int CAMERA = 294;
    private static final int THUMBNAIL_SIZE = 1024;

    private final Fragment fragment;
    private final int type;
    private final File folder;
    private final boolean thumbnails;
    private ImageChooserListener listener;
    private String cameraPath;

    public ImageChooserManager(Fragment fragment, int type, String folderName, boolean thumbnails) {
        this.fragment = fragment;
        this.type = type;
        this.folder = new File(Environment.getExternalStorageDirectory(), folderName);
        this.thumbnails = thumbnails;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Sends the picker intent; returns the file the camera is to write (null for the gallery). */
    public String choose() {
        if (listener == null) {
            throw new IllegalArgumentException("ImageChooserListener not set");
        }
        Intent intent;
        if (type == GALLERY) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        } else {
            folder.mkdirs();
            cameraPath = new File(folder, System.currentTimeMillis() + ".jpg").getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        }
        fragment.startActivityForResult(intent, type);
        return cameraPath;
    }

    /** Restores the camera file path choose() returned, for a manager rebuilt after recreation. */
    public void reinitialize(String path) {
        cameraPath = path;
    }

    /**
     * submit copies, decodes and compresses the picture on the caller's thread and calls the
     * listener before it returns. The library's ImageChooserManager does this work on a background
     * thread and calls the listener from that thread.
     */
    public void submit(int requestCode, Intent data) {
        try {
            File original;
            if (requestCode == CAMERA) {
                if (cameraPath == null || !new File(cameraPath).isFile()) {
                    throw new IOException("the camera wrote no picture");
                }
                original = new File(cameraPath);
            } else {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    throw new IOException("no picture was chosen");
                }
                folder.mkdirs();
                original = new File(folder, System.currentTimeMillis() + ".jpg");
                copy(fragment.getActivity().getContentResolver().openInputStream(uri), new FileOutputStream(original));
            }
            String thumbnail = thumbnails ? thumbnail(original) : original.getAbsolutePath();
            listener.onImageChosen(new ChosenImage(original.getAbsolutePath(), thumbnail));
        } catch (Exception e) {
            listener.onError(e.toString());
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private String thumbnail(File original) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(original.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + original);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(original.getPath(), options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + original);
        }
        File file = new File(original.getParentFile(), "thumbnail_" + original.getName());
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        String orientation = new ExifInterface(original.getPath()).getAttribute(ExifInterface.TAG_ORIENTATION);
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return file.getAbsolutePath();
    }
}

package com.android.iman.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.edmodo.cropper.CropImageView;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.sexyono.android.son.R;
import com.android.iman.dialogs.AppUtils;

/**
 * Un {@link android.support.v4.app.Fragment} subclass. Activities que contengan
 * este fragmento deberán implementar {@link com.android.iman.layout.OnImageProcessingListener}
 */
public class ImageProcessingFragment extends Fragment implements ImageChooserListener {
    /**
     * Static rather than per instance, so the listener bound last by onAttach is the one every
     * crop click reports to. onDetach clears it.
     */
    static OnImageProcessingListener processingListener;
    private static final String TAG = ImageProcessingFragment.class.getName();

    private ImageChooserManager imageChooser;
    private String filePath;
    private int requestCode;
    String thumbnail;
    Activity activity;
    CropImageView cropView;
    RelativeLayout cropLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // Fails fast at attach time so a host missing the callback surfaces here instead of at
            // the first crop.
            processingListener = (OnImageProcessingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnImageProcessingListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        processingListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            requestCode = savedInstanceState.getInt("requestCode");
            filePath = savedInstanceState.getString("filePath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for restoreChooser, should the picker's result reach a recreated fragment.
        outState.putInt("requestCode", requestCode);
        outState.putString("filePath", filePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_image_processing, container, false);

        cropLayout = (RelativeLayout) rootView.findViewById(R.id.crop_layout);
        // The crop panel stays hidden until ImageChosenRunnable loads a picture into it.
        cropLayout.setVisibility(View.GONE);

        cropView = (CropImageView) rootView.findViewById(R.id.CropImageView);
        // Software layer for the crop view; without it hardware rendering handles the cropped
        // bitmap differently.
        cropView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        Button stopCrop = (Button) rootView.findViewById(R.id.button_cancel);
        stopCrop.setOnClickListener(new HideCropClickListener(this));

        Button cropImage = (Button) rootView.findViewById(R.id.button_crop);
        cropImage.setOnClickListener(new CropClickListener(this, stopCrop));

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 291: imagen de la galería, 294: fotografía de la cámara
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 291
                || requestCode == 294)) {

            // The chooser is null when the fragment was recreated while the picker activity was
            // open, so it is rebuilt from the saved requestCode and filePath before submitting.
            if (imageChooser == null) {
                restoreChooser();
            }
            imageChooser.submit(requestCode, data);

        } else {
            AppUtils.hideLoadingDialog();
        }
    }

    /**
     * Muestra un Dialog para que el usuario pueda seleccionar el origen de la imagen.
     * @param activity {@link Activity} para crear el diolog.
     */
    public void showPhotoDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_load_photo);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        ViewGroup galleryLayout = (ViewGroup) dialog.findViewById(R.id.gallery_layout);
        galleryLayout.setOnClickListener(new GalleryClickListener(this, dialog));

        ViewGroup cameraLayout = (ViewGroup) dialog.findViewById(R.id.camara_layout);
        cameraLayout.setOnClickListener(new CameraClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Selecciona una imagen desde la galería del dispositivo. En caso de existir una imagen
     * seleccionada por el usuario, actualiza el imageView con la información de la nueva imagen.
     */
    final void pickFromGallery() {
        // Stored so restoreChooser can rebuild a chooser with the same code after recreation.
        requestCode = 291;
        imageChooser = new ImageChooserManager(this, 291, activity.getString(R.string.folder_name), true);
        imageChooser.setImageChooserListener(this);
        try {
            // The loading dialog is closed later by onActivityResult, ImageChosenRunnable or
            // ErrorToastRunnable, or here when choose() throws.
            AppUtils.showLoadingDialog(activity);
            // The returned path is kept for reinitialize in restoreChooser.
            filePath = imageChooser.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            AppUtils.hideLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.hideLoadingDialog();
        }
    }

    /**
     * Toma una fotografía desde la cámara del dispositivo y actualiza el imageView con la nueva imagen.
     */
    final void takePhoto() {
        // Same flow as pickFromGallery, with camera request code 294.
        requestCode = 294;
        imageChooser = new ImageChooserManager(this, 294, activity.getString(R.string.folder_name), true);
        imageChooser.setImageChooserListener(this);
        try {
            AppUtils.showLoadingDialog(activity);
            filePath = imageChooser.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            AppUtils.hideLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.hideLoadingDialog();
        }
    }
    
    @Override
    public void onImageChosen(final ChosenImage image) {
        try {
            // The chooser listener may be called off the main thread, so view updates are posted
            // to the UI thread.
            activity.runOnUiThread(new ImageChosenRunnable(this, image));
        } catch (Exception e) {
            Log.e(TAG, "onImageChosen", e);
        }
    }

    @Override
    public void onError(final String reason) {
        try {
            // If posting fails, the loading dialog is closed here because ErrorToastRunnable will
            // not run.
            activity.runOnUiThread(new ErrorToastRunnable(this, reason));
        } catch (Exception e) {
            Log.e(TAG, "onError", e);
            AppUtils.hideLoadingDialog();
        }
    }

    /**
     * Rebuilds the chooser with the last request code and file path so a result delivered after
     * recreation can still be submitted.
     */
    private void restoreChooser() {
        imageChooser = new ImageChooserManager(this, requestCode, getString(R.string.folder_name), true);
        imageChooser.setImageChooserListener(this);
        imageChooser.reinitialize(filePath);
    }
}

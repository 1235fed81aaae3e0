/*
 * Edits a user account's name, description, personal data and up to six photos. onCreate reads the
 * Account from the "USER" extra, wires the six photo slots and fills them. Tapping a slot that
 * shows an image toggles its selection, which drives the menu built in onPrepareOptionsMenu.
 * Tapping an empty slot opens the image picker, whose cropped image comes back through onCropped.
 * Each server call goes through restartLoader with arguments that onCreateLoader reads back, and
 * handleLoaderResult posts the loader id, or the first error code, to a handler. Leaving by back
 * or up first sends any changed text fields, or navigates up at once when nothing changed.
 */
package com.android.iman.layout;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.iman.ViewIds;
import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Account;
import com.android.iman.api.model.Error;
import com.android.iman.api.model.Photo;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.android.iman.dialogs.GenderFilter;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.sexyono.android.son.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AccountProfileEditActivity extends AnalyticsActivity implements LoaderManager.LoaderCallbacks<ApiResponse>, View.OnClickListener, OnImageProcessingListener {
    private EditText nameEdit, descriptionEdit;
    private ViewGroup photoSlot1, photoSlot2, photoSlot3, photoSlot4, photoSlot5, photoSlot6;
    /**
     * Slots currently marked selected, in tap order; the edit action works on the first entry and
     * delete on all of them.
     */
    List<ViewGroup> selectedGroups;
    File photoFile;
    /**
     * Photo parsed from the last successful upload or replace response.
     */
    Photo photo;
    /**
     * Static, so it can be reached without an instance of this activity; it points at the birthday
     * field of the most recently opened edit dialog.
     */
    static TextView birthdayView;
    /**
     * Mirrors the selected state of the first slot; while it is true the delete action stays
     * hidden.
     */
    boolean firstPhotoSelected;
    Account account;
    Error error;
    /**
     * Slot that the next cropped image goes into, set by a tap on an empty slot or by the edit
     * action.
     */
    ViewGroup currentPhotoSlot;
    private static final String TAG = AccountProfileEditActivity.class.getName();
    private Handler handler = new ProfileEditHandler(this);
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_edit);
        selectedGroups = new ArrayList<ViewGroup>();
        Intent intent = getIntent();
        account = (Account) intent.getSerializableExtra("USER");
        // Views and listeners are only set up when the launching intent carries an Account under
        // USER.
        if(account != null){
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            //Si tiene nombre, lo usa como título de la ventana
            if (!TextUtils.isEmpty(account.getName())) {
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(account.getName());
            }
            nameEdit = (EditText) findViewById(R.id.name_edit);
            descriptionEdit = (EditText) findViewById(R.id.description);
            photoSlot1 = (ViewGroup) findViewById(R.id.image1);
            photoSlot1.setOnClickListener(this);
            photoSlot2 = (ViewGroup) findViewById(R.id.image2);
            photoSlot2.setOnClickListener(this);
            photoSlot3 = (ViewGroup) findViewById(R.id.image3);
            photoSlot3.setOnClickListener(this);
            photoSlot4 = (ViewGroup) findViewById(R.id.image4);
            photoSlot4.setOnClickListener(this);
            photoSlot5 = (ViewGroup) findViewById(R.id.image5);
            photoSlot5.setOnClickListener(this);
            photoSlot6 = (ViewGroup) findViewById(R.id.image6);
            photoSlot6.setOnClickListener(this);
            // fillFields must run after all six slots are found, because findPhotoSlot compares
            // against each of them.
            fillFields();
        }
    }

    /**
     * Pinta el menu cn las opciones correspondientes*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile_edit,menu);
        return true;
    }

    /**
     * Prepara el menu de la actividad para que elija las opciones correspondientes de acuerdo a los miembros seleccionados.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem editMenu = menu.findItem(R.id.action_edit);
        MenuItem deleteMenu = menu.findItem(R.id.action_delete);
        MenuItem extraMenu = menu.findItem(R.id.action_profile_extra);
        // Example: one selected slot other than slot 1 shows edit and delete. With slots 1 and 3
        // selected, all three items are hidden, because edit needs exactly one selection and
        // delete is hidden whenever slot 1 is selected.
        if (selectedGroups.size() == 1) {
            if (firstPhotoSelected) {
                deleteMenu.setVisible(false);
            } else {
                deleteMenu.setVisible(true);
            }
            editMenu.setVisible(true);
            extraMenu.setVisible(false);
        } else if (selectedGroups.size() == 0) {
            editMenu.setVisible(false);
            deleteMenu.setVisible(false);
            extraMenu.setVisible(true);
        } else {
            if (firstPhotoSelected) {
                deleteMenu.setVisible(false);
            } else {
                deleteMenu.setVisible(true);
            }
            editMenu.setVisible(false);
            extraMenu.setVisible(false);
        }
        return true;
    }

    /**
     * Selecciona una opción cualquiera del menu dependiendo de lo seleccionado por el usuario.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // Home returns true without calling super, so leaving happens only through
                // saveChanges.
                saveChanges();
                return true;
            case R.id.action_profile_extra:
                showEditDialog();
                break;
            case R.id.action_delete:
                // Each delete runs as a loader of its own slot, so deletes of several slots all
                // reach the server.
                for (ViewGroup group : selectedGroups) {
                    if (group != null) {
                        group.setSelected(false);
                        // 7: borrar la foto del servidor
                        requestPhotoAction(7, null, group);
                        ImageView imageView = (ImageView) group.getChildAt(1);
                        imageView.setImageDrawable(null);
                    }
                }
                // The list is cleared once every delete has been launched, and the menu is rebuilt
                // for the empty selection, which shows only the extra item.
                selectedGroups.clear();
                invalidateOptionsMenu();
            break;
            case R.id.action_edit:
                // The edit item is visible only with exactly one selection, so get(0) is that
                // slot.
                currentPhotoSlot = selectedGroups.get(0);
                showPhotoPicker();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inserta los datos correspondientes.*/
    private void fillFields() {
        nameEdit.setText(account.getName());
        descriptionEdit.setText(account.getDescription());
        if (account.getPhotos() != null && account.getPhotos().size() > 0) {
            for (int index = 0; index < account.getPhotos().size(); index++) {
                if (account.getPhotos().get(index) != null) {
                    // The photo at list index i goes to the slot whose ViewIds field is named
                    // image(i+1), so index 0 goes to image1; a null entry leaves its slot empty.
                    int id = AppUtils.getStaticIntField("image" + (index + 1), ViewIds.class);
                    ViewGroup slot = findPhotoSlot(id);
                    // Only ids that match one of the six slots are filled; any other id makes
                    // findPhotoSlot return null and is skipped.
                    if (slot != null) {
                        AQuery aq = new AQuery(slot);
                        aq.id(R.id.image).image(account.getPhotos().get(index).getUri());
                        // The tag stores the server photo id, which is later formatted into the
                        // item URL for delete and replace.
                        slot.setTag(Integer.valueOf(account.getPhotos().get(index).getId()));
                    }
                }
            }
        }
    }

    /**
     * Encuentra el contenedor de foto con el identificador dado.
     * @param viewId Identificador de la vista.
     */
    private ViewGroup findPhotoSlot(int viewId) {
        // Stays null when no slot has the given id.
        ViewGroup photoSlot = null;
        if (photoSlot1.getId() == viewId) {
            photoSlot = photoSlot1;
        } else if (photoSlot2.getId() == viewId) {
            photoSlot = photoSlot2;
        } else if (photoSlot3.getId() == viewId) {
            photoSlot = photoSlot3;
        } else if (photoSlot4.getId() == viewId) {
            photoSlot = photoSlot4;
        } else if (photoSlot5.getId() == viewId) {
            photoSlot = photoSlot5;
        } else if (photoSlot6.getId() == viewId) {
            photoSlot = photoSlot6;
        }
        return photoSlot;
    }

    @Override
    public void onClick(View v) {
        ViewGroup group = (ViewGroup) v;
        ImageView imageView = (ImageView) group.getChildAt(1);
        // A slot counts as holding a photo when its second child, an ImageView, has a drawable.
        if (imageView != null && imageView.getDrawable() != null) {
            if (v.isSelected()) {
                v.setSelected(false);
                selectedGroups.remove(v);
            } else {
                v.setSelected(true);
                selectedGroups.add(group);
            }
            // Only a tap on slot 1 updates the flag, after its selection has toggled.
            if (v.getId() == photoSlot1.getId()) {
                firstPhotoSelected = v.isSelected();
            }
            invalidateOptionsMenu();
        } else {
            currentPhotoSlot = group;
            showPhotoPicker();
        }
    }

    /**
     * Presenta una ventana de dilogo para actualizar datos personales.
     */
    private void showEditDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = getLayoutInflater().inflate(R.layout.dialog_edit_profile, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final AQuery aq = new AQuery(view);
        final Spinner spinner = (Spinner) dialog.findViewById(R.id.genders);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.genders, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Position 1 is chosen for any genre other than FEMALE; for FEMALE the spinner keeps
        // position 0.
        if (!account.getGenre().equals(GenderFilter.FEMALE.toString())) {
            spinner.setSelection(1);
        }
        // Each limit text picks its plural form from the number of changes left and also prints
        // that number.
        aq.id(R.id.birthday_limit).text(getResources().getQuantityString(R.plurals.fields_limit, account.getBirthdayLeftChanges(), account.getBirthdayLeftChanges()));
        aq.id(R.id.genre_limit).text(getResources().getQuantityString(R.plurals.fields_limit, account.getGenreLeftChanges(), account.getGenreLeftChanges()));
        birthdayView = (TextView) dialog.findViewById(R.id.birthday);
        birthdayView.setText(account.getBirthday());
        birthdayView.setOnClickListener(new DatePickerClickListener(this));
        Log.i(TAG, "showAlertAcceptDialog");
        Button acceptButton = (Button) dialog.findViewById(R.id.button_accept);
        // Saving and cancelling are done by listener objects that receive this activity and the
        // dialog's views.
        acceptButton.setOnClickListener(new ProfileSaveClickListener(this, aq, spinner, dialog));
        Button cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new DismissClickListener(this,dialog));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so the screen is left only through saveChanges, which either
        // sends changes or navigates up.
        saveChanges();
    }

    /**
     * Presenta una ventana de dialogo para que el usuario pueda seleccionar el dia de su nacimiento.*/
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new BirthDatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Lanza la peticion de foto: 7 borra, 8 sube una nueva, 9 reemplaza la del contenedor actual.
     */
    private void requestPhotoAction(int requestAction, File file, ViewGroup photoSlot) {
        // Request codes double as loader ids and handler messages, but a delete (7) runs under its
        // slot's view id. 7 needs the slot tag, 9 the tag of currentPhotoSlot; 8 uses neither.
        Bundle params = new Bundle();
        Bundle args = new Bundle();
        args.putParcelable("ARGS_PARAMS", params);
        args.putBoolean("ARGS_TOKENIZED", true);
        switch (requestAction) {
            case 8:
                params.putSerializable("file", file);
                args.putInt("ARGS_HTTPVERB", HttpMethod.POST_FILE.getCode());
                args.putParcelable("ARGS_URI", Uri.parse(AppConfig.PHOTO_URL));
                break;
            case 7:
                // The slot must carry the photo id tag that fillFields sets.
                int photoID = (Integer) photoSlot.getTag();
                String userPhotoUrl = String.format(AppConfig.PHOTO_ITEM_URL, photoID);
                args.putInt("ARGS_HTTPVERB", HttpMethod.DELETE.getCode());
                args.putParcelable("ARGS_URI", Uri.parse(userPhotoUrl));
                break;
            case 9:
                // Replacement reads currentPhotoSlot, not the photoSlot argument, which onCropped
                // passes as null.
                int photoIDUpdate = (Integer) currentPhotoSlot.getTag();
                params.putSerializable("file", file);
                String userPhotoUrlUpdate = String.format(AppConfig.PHOTO_ITEM_URL, photoIDUpdate);
                args.putInt("ARGS_HTTPVERB", HttpMethod.PUT_FILE.getCode());
                args.putParcelable("ARGS_URI", Uri.parse(userPhotoUrlUpdate));
                break;
        }
        AppUtils.showLoadingDialog(this);
        // Example: deleting from slots image2 and image5 runs two loaders keyed by those two view
        // ids, while every upload reuses loader 8, so a new upload replaces one that has not
        // finished.
        getSupportLoaderManager().restartLoader(requestAction == 7 ? photoSlot.getId() : requestAction, args, AccountProfileEditActivity.this);
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
        RestLoader loader = null;
        if (args != null && args.containsKey("ARGS_URI") &&
                args.containsKey("ARGS_PARAMS") && args.containsKey("ARGS_HTTPVERB")) {
            Uri action = args.getParcelable("ARGS_URI");
            Bundle params = args.getParcelable("ARGS_PARAMS");
            boolean isTokenized = args.getBoolean("ARGS_TOKENIZED");
            // The verb travels as its code and is read back by indexing values(), so each
            // HttpMethod code must equal its ordinal.
            HttpMethod httpVerb = HttpMethod.values()[args.getInt("ARGS_HTTPVERB")];
            loader = new RestLoader(
                    this,
                    httpVerb, action,
                    params, isTokenized);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse data) {
        handleLoaderResult(loader, data);
    }

    public void handleLoaderResult(Loader<ApiResponse> loader, ApiResponse data) {
        int status = data.getStatusCode();
        String result = data.getBody();
        AppUtils.hideLoadingDialog();
        if (loader != null) {
            getSupportLoaderManager().destroyLoader(loader.getId());
        }
        try {
            Gson gson = new Gson();
            // Only uploads (8) and replacements (9) return a body that is kept; deletes and the
            // profile save (1) only forward their loader id to the handler.
            if (status == 200 && !result.equals("")) {
                switch (loader.getId()) {
                    case 8:
                    case 9:
                        photo = gson.fromJson(result, Photo.class);
                        break;
                    default:
                        break;
                }
                handler.sendEmptyMessage(loader.getId());
            } else {
                // Failure bodies are a JSON list of errors, and the first error's numeric code
                // becomes the handler message. An empty list, an unparsable body or a non-numeric
                // code falls into the catch and shows the connection-error dialog.
                Type listType = new ProfileErrorTypeToken(this).getType();
                List<Error> errorList = gson.fromJson(result, listType);
                error = errorList.get(0);
                handler.sendEmptyMessage(Integer.parseInt(errorList.get(0).getCode()));
            }
        } catch (Exception e) {
            AppUtils.showErrorDialog(this, getString(R.string.error_conection));
        }
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }

    /**
     * Recibe la imagen recortada y la sube como foto nueva o como reemplazo de la existente.
     */
    @Override
    public void onCropped(Bitmap bitmap) {
        // The loading dialog is closed before the bitmap is checked, so a null result also clears
        // it.
        AppUtils.hideLoadingDialog();
        if(bitmap != null) {
            ViewGroup photoSlot = (ViewGroup)currentPhotoSlot;
            ImageView imageView = (ImageView) photoSlot.getChildAt(1);
            // This check must run before setImageBitmap below. An empty slot means upload (8) and
            // a filled one means replace (9); reversing the order would always pick 9.
            boolean isUpdateRequest = (imageView.getDrawable() != null) ? true : false;
            int photoRequestCode = (isUpdateRequest) ? 9 : 8;
            // The bitmap is written to a file in the folder named by a string resource, and that
            // file is what the request sends.
            photoFile = AppUtils.saveBitmap(bitmap, getString(R.string.folder_name));
            imageView.setImageBitmap(bitmap);
            requestPhotoAction(photoRequestCode, photoFile, null);
        }
    }

    private void showPhotoPicker () {
        ImageProcessingFragment f = new ImageProcessingFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, f);
        // Popping any earlier picker entry first keeps at most one picker on the back stack.
        getSupportFragmentManager().popBackStack(ImageProcessingFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.addToBackStack(ImageProcessingFragment.class.getName());
        ft.commit();
        // The picker returns its result through onCropped on this activity.
        f.showPhotoDialog(AccountProfileEditActivity.this);
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_account_edit);
    }

    /**  Envia los cambios de nombre y descripcion; si no hay cambios vuelve a la pantalla anterior.*/
    private void saveChanges() {
        AQuery aq = new AQuery(this);
        Bundle params = new Bundle();
        String name = aq.id(R.id.name_edit).getText().toString();
        String description = aq.id(R.id.description).getText().toString();
        // Only fields that differ from the account are sent, and the account object is updated at
        // once, before the server answers.
        if (!name.equals(account.getName())) {
            params.putString(getString(R.string.name), name);
            account.setName(name);
        }
        if (!description.equals(account.getDescription())) {
            params.putString(getString(R.string.description), description);
            account.setDescription(description);
        }
        // With at least one change, a tokenized PUT under loader 1 carries only those fields and
        // raises AppConfig.profileChanged; with no change, the activity navigates up at once.
        if (!params.isEmpty()) {
            AppConfig.profileChanged = true;
            AppUtils.showLoadingDialog(this);
            Bundle args = new Bundle();
            args.putParcelable("ARGS_URI", Uri.parse(AppConfig.ACCOUNT_URL));
            args.putParcelable("ARGS_PARAMS",params);
            args.putBoolean("ARGS_TOKENIZED", true);
            args.putInt("ARGS_HTTPVERB", HttpMethod.PUT.getCode());
            getSupportLoaderManager().restartLoader(1, args, AccountProfileEditActivity.this);
        } else {
           NavUtils.navigateUpFromSameTask(this);
        }
    }
}

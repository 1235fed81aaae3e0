/*
 * Shows the current user's profile in the navigation-drawer layout, or goes straight to the edit
 * screen when the launching intent carries an Account under "USER". Otherwise every resume
 * restarts loader 2, a tokenized GET of the account URL, and onCreateLoader builds that RestLoader
 * and opens the loading dialog. handleLoaderResult closes the dialog, destroys the loader and
 * parses the Account into both the field and AppConfig.account before posting message 2 to the
 * handler. Failed responses are read as a JSON error list, and the first error's numeric code
 * becomes the handler message. showProfileFragment puts a ProfileFragment holding the account into
 * the fragment container.
 */
package com.android.iman.layout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;

import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Account;
import com.android.iman.api.model.Error;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.google.gson.Gson;
import com.sexyono.android.son.R;

import java.lang.reflect.Type;
import java.util.List;

public class AccountProfileActivity extends NavigationDrawerActivity implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private static final String TAG = AccountProfileActivity.class.getName();

    /**
     * Reset from the intent extra on every resume, then replaced by the parsed profile when a load
     * succeeds; the edit menu action passes whatever it holds at that moment.
     */
    private Account account;
    private Handler handler = new AccountProfileHandler(this);
    /**
     * First error of the last failed response, set before its code is posted to the handler.
     */
    Error error;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_container);
        initNavigationDrawer();
    }

    /**
     * Hace un llamado al servicio rest para obtener los datos del usuario actual.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //Si recibe un usuario abre directamente la pantalla de edicion
        Intent intent = getIntent();
        account = (Account) intent.getSerializableExtra("USER");
        if(account != null){
            Intent editProfileIntent = new Intent(AccountProfileActivity.this, AccountProfileEditActivity.class);
            editProfileIntent.putExtra("USER", account);
            startActivity(editProfileIntent);
            // Removing the extra makes later resumes fetch the profile instead of opening the
            // editor again.
            intent.removeExtra("USER");
        }else {
            Bundle args = new Bundle();
            // An empty params bundle is still added, because onCreateLoader builds a loader only
            // when both ARGS_URI and ARGS_PARAMS are present and returns null otherwise.
            args.putParcelable("ARGS_URI", Uri.parse(AppConfig.ACCOUNT_URL));
            args.putParcelable("ARGS_PARAMS",new Bundle());
            args.putBoolean("ARGS_TOKENIZED", true);
            // restartLoader drops any earlier loader 2 and its result, so each resume makes a
            // fresh request.
            getSupportLoaderManager().restartLoader(2, args, AccountProfileActivity.this);

        }
    }

    /**
     * Pinta el menu cn las opciones correspondientes*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile,menu);
        return true;
    }

    /** Al seleccionar la opción editar presenta un formulario para que pueda de realizar el proceso.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_edit:
                Intent editProfileIntent = new Intent(AccountProfileActivity.this, AccountProfileEditActivity.class);
                editProfileIntent.putExtra("USER", account);
                startActivity(editProfileIntent);
                break;
        }
        return  super.onOptionsItemSelected(item);
    }


    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
        RestLoader loader = null;
        if (args != null && args.containsKey("ARGS_URI") &&
                args.containsKey("ARGS_PARAMS")) {
            Uri action = args.getParcelable("ARGS_URI");
            Bundle params = args.getParcelable("ARGS_PARAMS");
            boolean isTokenized = args.getBoolean("ARGS_TOKENIZED");
            // The loading dialog opened here is closed in handleLoaderResult.
            AppUtils.showLoadingDialog(this);
            loader = new RestLoader(
                    this,
                    HttpMethod.GET,action,
                    params,isTokenized);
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
        Gson gson = new Gson();
        // Destroying the loader once its result is taken keeps the LoaderManager from delivering
        // the same response again.
        getSupportLoaderManager().destroyLoader(loader.getId());
        try {
            // Success needs both status 200 and a non-empty body. A parse failure, an empty error
            // list or a non-numeric code falls into the catch, which shows the connection error
            // through showErrorDialogWithFinish.
            if (status == 200 && !result.equals("")) {
                //Recuperar usuario.
                Account profile = gson.fromJson(result, Account.class);
                AppConfig.account = profile;
                // When an account is already held, its non-empty name and non-null description
                // replace the server's values before the profile takes its place.
                if(account != null){
                    String name = account.getName();
                    String description = account.getDescription();
                    if(!name.isEmpty()){
                        profile.setName(name);
                    }
                    if(description != null){
                        profile.setDescription(description);
                    }
                }
                account = profile;
                handler.sendEmptyMessage(2);
            } else {
                Type listType = new ErrorListToken(this).getType();
                List<Error> errorList = gson.fromJson(result, listType);
                error = errorList.get(0);
                handler.sendEmptyMessage(Integer.parseInt(errorList.get(0).getCode()));
            }
        } catch (Exception e) {
            AppUtils.showErrorDialogWithFinish(this, getString(R.string.error_conection), true);
        }
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_account);
    }

    /**
     * Role 0 and the current account go into the fragment's arguments, and replace swaps out
     * whatever the container held.
     */
    final void showProfileFragment() {
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt("PROFILE_ROLE", 0);
        args.putSerializable("USER", account);
        profileFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, profileFragment).commit();
    }
}

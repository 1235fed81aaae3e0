/*
 * Collects the account form (email, password, name, birthday, gender and sought gender), validates
 * it and drives a two-request registration. A valid tap calls connectGoogleApi. a(Bundle) then
 * reads a Location and passes it to startRegistration, which posts the form as loader 16.
 * RegisterHandler answers that success by posting the credentials as loader 4, whose tokens are
 * stored before the static registerListener is told registration is complete. State crosses
 * objects through fields: DatePickerFragment writes the static birthdayEdit, startRegistration
 * fills email and credential for the second request, and handleLoadResult sets account or error
 * before messaging RegisterHandler.
 */
package com.android.iman.layout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.iman.CustomApplication;
import com.android.iman.TrackerType;
import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Account;
import com.android.iman.api.model.Coordinates;
import com.android.iman.api.model.Oauth;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.android.iman.dialogs.GenderFilter;
import com.androidquery.AQuery;
import com.google.android.gms.common.ConnectionResult;
import com.sexyono.android.son.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RegisterDetailFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<ApiResponse>,
        com.google.android.gms.common.api.o,
        com.google.android.gms.common.api.p {
    private static final String TAG = RegisterDetailFragment.class.getName();
    private View rootView;
    private Spinner genderSpinner;
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText nameEdit;
    /**
     * Static so DatePickerFragment can write the picked date into it; each onCreateView replaces
     * it with the newest view.
     */
    static TextView birthdayEdit;

    private Spinner lookingSpinner;
    /**
     * Created with no Looper argument, so its messages run on the looper of the thread that
     * constructs the fragment; the results of both requests reach RegisterHandler through it.
     */
    private Handler handler = new RegisterHandler(this);
    final View.OnClickListener registerClickListener = new RegisterClickListener(this);
    /**
     * Holds the first error of the latest failed response; it is set before the error code is sent
     * to the handler, which shows its message.
     */
    com.android.iman.api.model.Error error;
    /**
     * Static, so it holds whichever activity attached last, until that activity goes away.
     * RegisterHandler reads it once the auth loader has finished.
     */
    static OnRegisterDetailListener registerListener;
    /**
     * Starts as the "USER" argument or a blank Account; after request 16 succeeds it is replaced
     * by the Account parsed from the server's reply.
     */
    Account account;
    /**
     * email and credential are filled by startRegistration before loader 16 starts and are read by
     * RegisterHandler to build the token request; credential is the Facebook id or the password,
     * following isFacebookUser.
     */
    String email;
    String credential;
    /**
     * Set by the switch in startRegistration; a spinner position outside 0–3 leaves the earlier
     * value, which is null on first use.
     */
    private String lookingFor;
    protected com.google.android.gms.common.api.m googleApiClient;
    /**
     * True only when the passed Account has a non-empty Facebook id; it hides the password field,
     * which skips its validation, and sends the Facebook id in place of the password.
     */
    boolean isFacebookUser;

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse data) {
        handleLoadResult(loader, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            registerListener = (OnRegisterDetailListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRegisterDetailListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared only when the host goes away; on a live host a replacing instance has set it.
        if (getActivity().isFinishing() || getActivity().isChangingConfigurations()) {
            registerListener = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register_detail,
                container, false);
        // initViews must run first, because populateFields writes into the views it looks up.
        initViews();
        Bundle args = getArguments();
        if (args != null) {
            account = (Account) args
                    .getSerializable("USER");
            if (account != null) {
                // Computed before populateFields, because that method hides the password field for
                // Facebook users.
                isFacebookUser = account.getFbId()!=null && !account.getFbId().equals("");
                populateFields(account);
            } else {
                account = new Account();
            }
        } else {
            account = new Account();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.sendAnalyticsEvent(getString(R.string.screen_register_account),getActivity());
    }

    private void initViews() {
        ((Button) rootView.findViewById(R.id.register_user_btn))
                .setOnClickListener(registerClickListener);
        emailEdit = (EditText) rootView.findViewById(R.id.email_edit);
        passwordEdit = (EditText) rootView.findViewById(R.id.password_edit);
        nameEdit = (EditText) rootView.findViewById(R.id.name_edit);
        birthdayEdit = (TextView) rootView.findViewById(R.id.birthday_edit);
        birthdayEdit.setText("");
        // Both the focus listener and the click listener open the picker, so either gaining focus
        // or a tap shows it.
        birthdayEdit.setOnFocusChangeListener(new BirthdayFocusListener(this));
        birthdayEdit.setOnClickListener(new BirthdayClickListener(this));
        // Position 0 of genders_register counts as nothing chosen: validateInput rejects it, and
        // startRegistration maps 1 to female and any other position to male.
        genderSpinner = (Spinner) rootView.findViewById(R.id.genders);
        ArrayAdapter<CharSequence> gendersAdapter = ArrayAdapter
                .createFromResource(getActivity(), R.array.genders_register,
                        android.R.layout.simple_spinner_item);
        gendersAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(gendersAdapter);

        lookingSpinner = (Spinner) rootView.findViewById(R.id.looking);
        TextView registerLink = (TextView) rootView
                .findViewById(R.id.register_link);
        registerLink.setOnClickListener(new RegisterLinkListener(this));
        ArrayAdapter<CharSequence> orientationAdapter = ArrayAdapter
                .createFromResource(getActivity(), R.array.looking_for,
                        android.R.layout.simple_spinner_item);
        orientationAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lookingSpinner.setAdapter(orientationAdapter);
    }

    /**
     * Each call adds a new DatePickerFragment under the tag "datePicker"; the picked date comes
     * back through the static birthdayEdit, not as a return value.
     */
    public void showDatePicker(View v) {

        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Compares the status from e.a with ConnectionResult codes. SUCCESS builds a client with this
     * fragment passed to both a(...) builder calls, stores it in googleApiClient and calls b() on
     * it. The missing, update-required and disabled codes show what e.a returns for that status.
     * Any other status does nothing, so the tap has no effect.
     */
    final synchronized void connectGoogleApi() {
        int status = com.google.android.gms.common.e.a(getActivity().getApplicationContext());
        if (status == ConnectionResult.SUCCESS) {
            googleApiClient=new com.google.android.gms.common.api.n(getActivity()).a((com.google.android.gms.common.api.o) this).a((com.google.android.gms.common.api.p) this).a(com.google.android.gms.location.f.a).b();
            googleApiClient.b();
        } else if (status == ConnectionResult.SERVICE_MISSING || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || status == ConnectionResult.SERVICE_DISABLED) {
            com.google.android.gms.common.e.a(status, getActivity(), 1).show();
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, which gets an error
     * message and focus; a gender failure shows a dialog instead. The birthday is parsed first, so
     * empty or hand-typed text that doesn't match "dd/MMMM/yyyy" returns false before any other
     * field is looked at.
     */
    final boolean validateInput() {
        boolean isSuccess = false;
        AQuery aq = new AQuery(rootView);
        Calendar birthday = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd/MMMM/yyyy");
        try {
            birthday.setTime(dateFormat.parse(birthdayEdit.getText().toString()));
        } catch (Exception e) {
            birthdayEdit.setError(getActivity().getString(R.string.invalid_date));
            birthdayEdit.requestFocus();
            return isSuccess;
        }
        if (!AppUtils.isValidEmail(emailEdit.getText().toString())) {
            emailEdit.setError(getActivity().getString(R.string.invalid_email));
            emailEdit.requestFocus();
        } else if ((nameEdit.getText().toString().length() < 2 || nameEdit
                .getText().toString().length() > 50)) {
            nameEdit.setError(getActivity().getString(R.string.invalid_name));
            nameEdit.requestFocus();
        } else if (birthdayEdit.getText().equals("")) {
            birthdayEdit.setError(getActivity().getString(R.string.invalid_date));
            birthdayEdit.requestFocus();
        } else if (passwordEdit.getVisibility() == View.VISIBLE && (passwordEdit.getText().toString().length() < 6 || passwordEdit
                .getText().toString().length() > 40)) {
            passwordEdit
                    .setError(getActivity().getString(R.string.invalid_password));
            passwordEdit.requestFocus();
        } else if (genderSpinner.getSelectedItemPosition() == 0) {
            AppUtils.showErrorDialogWithFinish(getActivity(),
                    getActivity().getString(R.string.invalid_genre), false);
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Copies name, password, birthday and email from a passed account into the form; the birthday
     * text must match "dd/MMMM/yyyy" or validateInput will reject it later.
     */
    protected void populateFields(Account account) {
        AQuery aq = new AQuery(rootView);

        aq.id(R.id.name_edit).text(account.getName());
        aq.id(R.id.password_edit).text(account.getPassword());
        birthdayEdit.setText(account.getBirthday());
        aq.id(R.id.email_edit).text(account.getEmail());
        if (isFacebookUser) {
            aq.id(R.id.password_edit).visibility(View.GONE);
        }

    }

    @Override
    public void a(Bundle connectionHint) {
        Location location = com.google.android.gms.location.f.b.a(googleApiClient);
        if (location != null) {
            Log.i(TAG, "Last Known Location :" + location.getLatitude() +
                    "," + location.getLongitude());
            googleApiClient.c();
            startRegistration(location);
        } else {
            // The next register tap connects a new client.
            googleApiClient.c();
            Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            getActivity().startActivity(gpsOptionsIntent);
        }
    }

    @Override
    public void a(int cause) {
        Log.d(TAG, "onConnectionSuspended");
        googleApiClient.b();
    }

    @Override
    public void a(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");

    }


    /**
     * Builds the parameters for the POST to AppConfig.REGISTER_URL. Each key is the text of a
     * string resource, so editing a resource string changes the request. Email is always sent;
     * Facebook users send their Facebook id and others the password, and the same value is kept in
     * credential.
     */
    private void startRegistration(Location location) {
        Bundle bundle = new Bundle();
        bundle.putString(getActivity().getString(R.string.email), emailEdit
                .getText().toString());
        email = emailEdit.getText().toString();
        if (isFacebookUser) {
            bundle.putString(getActivity().getString(R.string.fbid), account.getFbId());
            credential = account.getFbId();
        } else {
            bundle.putString(getActivity().getString(R.string.password), passwordEdit
                    .getText().toString());
            credential = passwordEdit.getText().toString();
        }
        // Sought-gender mapping: 0 sends an empty string, 1 female, 2 male and 3 both.
        switch (lookingSpinner.getSelectedItemPosition()) {
            case 0:
                lookingFor = "";
                break;
            case 1:
                lookingFor = GenderFilter.FEMALE.toString();
                break;
            case 2:
                lookingFor = GenderFilter.MALE.toString();
                break;
            case 3:
                lookingFor = GenderFilter.BOTH.toString();
                break;
        }
        AQuery aq = new AQuery(rootView);
        // Position 0 is the rejected "choose" entry; 1 is woman, 2 man (genders_register).
        String genre = (genderSpinner.getSelectedItemPosition() == 1 ? GenderFilter.FEMALE.toString()
                : GenderFilter.MALE.toString());
        Coordinates coordinates = AppUtils.toCoordinates(location);
        String birthday = birthdayEdit.getText().toString();
        // Converts the picker format "dd/MMMM/yyyy" to the server's "dd/MM/yyyy"; for example, the
        // full name of the third month becomes 03. If parsing fails, the text is sent unchanged
        // and age stays 18.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd/MMMM/yyyy", Locale.getDefault()), serverDateFormat = new SimpleDateFormat(
                "dd/MM/yyyy",
                Locale.getDefault());
        int age = 18;
        try {
            java.util.Date birthdayDate = dateFormat.parse(birthday);
            Calendar c = Calendar.getInstance();
            c.setTime(birthdayDate);
            age = AppUtils.getAge(c);
            birthday = serverDateFormat.format(birthdayDate);
        } catch (ParseException e) {
        }
        bundle.putString(getActivity().getString(R.string.name), nameEdit.getText()
                .toString());
        bundle.putString(getActivity().getString(R.string.birthday), birthday);
        bundle.putString(getActivity().getString(R.string.genre), genre);
        bundle.putString(getActivity().getString(R.string.looking_for_genre), lookingFor);
        bundle.putString(getActivity().getString(R.string.language), getActivity().getString(
                R.string.language_register));
        bundle.putString(getActivity().getString(R.string.id_domain), getActivity()
                .getString(R.string.domain));
        bundle.putString(getActivity().getString(R.string.latitude), String
                .valueOf(coordinates.getLatitude()));
        bundle.putString(getActivity().getString(R.string.longitude), String
                .valueOf(coordinates.getLongitude()));
        bundle.putString(getActivity().getString(R.string.distance), String
                .valueOf(500));
        // Sends the searched age range: 18 and older get 18–100, younger users get 14–17; a parse
        // failure keeps the default of 18 and so lands in the adult range.
        if (age > 17) {
            bundle.putString(getActivity().getString(R.string.age_min), String
                    .valueOf(18));
            bundle.putString(getActivity().getString(R.string.age_max), String
                    .valueOf(100));
        } else {
            bundle.putString(getActivity().getString(R.string.age_min), String.valueOf(14));
            bundle.putString(getActivity().getString(R.string.age_max), String.valueOf(17));
        }
        Bundle args = new Bundle();
        args.putParcelable("ARGS_URI", Uri.parse(AppConfig.REGISTER_URL));
        args.putParcelable("ARGS_PARAMS", bundle);
        args.putBoolean("ARGS_TOKENIZED", false);
        args.putInt("ARGS_HTTPVERB", HttpMethod.POST.getCode());
        // restartLoader with id 16 drops any loader already under that id and calls onCreateLoader
        // again; handleLoadResult and RegisterHandler recognise the registration result by this
        // id.
        getActivity().getSupportLoaderManager().restartLoader(16, args, this);
    }

    /**
     * Shared by both requests, 16 from startRegistration and 4 from RegisterHandler. It returns
     * null unless the arguments hold both URI and parameters. The verb comes from indexing
     * HttpMethod.values() with the stored code, so getCode() must equal the constant's position.
     * The loading dialog shown here is hidden in handleLoadResult.
     */
    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
        RestLoader loader = null;
        if (args != null && args.containsKey("ARGS_URI")
                && args.containsKey("ARGS_PARAMS")) {
            Uri uri = args.getParcelable("ARGS_URI");
            Bundle data = args.getParcelable("ARGS_PARAMS");
            boolean tokenized = args.getBoolean("ARGS_TOKENIZED");
            HttpMethod method = HttpMethod.values()[args.getInt("ARGS_HTTPVERB")];
            AppUtils.showLoadingDialog(getActivity());
            loader = new RestLoader(getActivity(), method, uri, data, tokenized);
        }
        return loader;
    }

    /**
     * Hides the loading dialog and destroys the finished loader before reading the response, so
     * both happen for any outcome. Any exception below, such as an empty error list, a non-numeric
     * code or a null body, ends in the connection-error dialog instead of a handler message.
     */
    public void handleLoadResult(Loader<ApiResponse> loader, ApiResponse result) {
        int statusCode = result.getStatusCode();
        String data = result.getBody();
        AppUtils.hideLoadingDialog();
        getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
        try {
            // A failure is a non-200 status or an empty body, read as a JSON error list. The first
            // entry goes into error and its code becomes the message; for example, code "12017"
            // sends 12017 to RegisterHandler.
            if (statusCode != 200 || data.equals("")) {
                List<com.android.iman.api.model.Error> list = new com.google.gson.Gson().fromJson(data, new RegisterDetailErrorListToken(this).getType());
                error = list.get(0);
                handler.sendEmptyMessage(Integer.parseInt(error.getCode()));
            } else {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                // On success the loader id picks the parse: 16 replaces account with the server's
                // Account, and 4 saves the Oauth token, secret and XMPP token to the default
                // SharedPreferences. The id is then sent as the message.
                switch (loader.getId()) {
                    case 16:
                        account = gson.fromJson(data, Account.class);
                        break;
                    case 4:
                        Oauth oauth = gson.fromJson(data, Oauth.class);
                        SharedPreferences.Editor editor = PreferenceManager
                                .getDefaultSharedPreferences(AppConfig.appContext).edit();
                        editor.putString("ACCESS_TOKEN", oauth.getToken());
                        editor.putString("TOKEN_SECRET", oauth.getTokenSecret());
                        editor.putString("XMPP_TOKEN", oauth.getXmppTokenSecret());
                        editor.apply();
                        break;

                }
                handler.sendEmptyMessage(loader.getId());
            }

        } catch (Exception e) {
            AppUtils.showErrorDialog(getActivity(),
                    getString(R.string.error_conection));
        }
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {
    }

    /**
     * Sends the account-creation analytics event after request 16. age holds the third
     * "/"-separated part of account.getBirthday(), and genre is "woman" when the account's genre
     * matches FEMALE ignoring case, otherwise "man"; both fill the event_user_create format. Any
     * exception, such as a missing birthday or genre, is only logged, so the registration flow
     * goes on.
     */
    final void sendAccountCreatedEvent() {
        try {
            String age = account.getBirthday().split("/")[2];
            String genre = (account
                    .getGenre()
                    .equalsIgnoreCase(GenderFilter.FEMALE.toString()) ? "woman"
                    : "man");
            String event = String.format(
                    getActivity().getString(R.string.event_user_create), age,
                    genre);
            ((CustomApplication) getActivity().getApplication()).getTracker(TrackerType.APP_TRACKER)
                    .a(new com.google.android.gms.b.j().a("user").b("account_create").c(event).a());
        } catch (Exception e) {
            Log.e(TAG, "error sending event", e);
        }
    }

}

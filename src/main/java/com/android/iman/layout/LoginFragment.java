/*
 * Drives login as a chain of loader requests whose ids double as steps. onCreateView may start a
 * login from passed credentials or an account fetch for an existing session, and the button
 * listeners start requests too. Each request is a restartLoader call whose bundle onCreateLoader
 * turns into a RestLoader; handleLoaderResult parses the body and posts the loader id, or the API
 * error code, to LoginHandler. There the token step (4) leads to a Facebook link (1) or account
 * fetch (2), and either of those leads to navigateAfterLogin.
 */
package com.android.iman.layout;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.iman.api.ApiResponse;
import com.android.iman.api.HttpMethod;
import com.android.iman.api.RestLoader;
import com.android.iman.api.model.Account;
import com.android.iman.api.model.Oauth;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.google.gson.Gson;
import com.sexyono.android.son.R;

import java.util.List;

public class LoginFragment extends Fragment implements LoaderManager.LoaderCallbacks<ApiResponse> {
    private static final String TAG = LoginFragment.class.getName();

    EditText emailField;
    EditText passwordField;
    /**
     * When non-empty, a successful token request is followed by linking this id instead of a plain
     * account fetch.
     */
    String facebookId;
    /**
     * First error of the last failed response; LoginHandler's default case shows its message.
     */
    com.android.iman.api.model.Error error;

    /**
     * Created with the fragment, so it is bound to the Looper of the creating thread and runs
     * LoginHandler there.
     */
    private Handler handler = new LoginHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        Bundle args = getArguments();

        if (args != null) {
            boolean hasSession = args.getBoolean("LOGIN_SESION");
            facebookId = args.getString("FACEBOOK_ID");
            String[] data = args.getStringArray("LOGIN_DATA");

            // Both stored credentials must be present to log in again; otherwise a saved session
            // only refetches the account.
            if (data != null && data.length == 2 && data[0] != null && data[1] != null) {
                loginWithCredentials(data[0], data[1]);
            } else if (hasSession) {
                requestUserInfo();
            }
        }

        Button login = (Button) view.findViewById(R.id.login_btn);
        login.setOnClickListener(new LoginClickListener(this));

        emailField = (EditText) view.findViewById(R.id.login_edit);
        passwordField = (EditText) view.findViewById(R.id.pass_edit);

        RelativeLayout forgotPassword = (RelativeLayout) view.findViewById(R.id.forgot_password);
        forgotPassword.setOnClickListener(new ForgotPasswordClickListener(this));
        return view;
    }

    /**
     * Checks the email first, then the password length, marking only the first failing field; a
     * 5-character password fails and a 6-character one passes.
     */
    final boolean validateInput() {
        if (!AppUtils.isValidEmail(emailField.getText().toString())) {
            emailField.setError(getActivity().getString(R.string.invalid_email));
            emailField.requestFocus();
        } else if (passwordField.getText().toString().length() < 6) {
            passwordField.setError(getActivity().getString(R.string.invalid_name));
            passwordField.requestFocus();
        } else return true;
        return false;
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
        RestLoader loader = null;

        // A bundle lacking the URI or the params yields a null loader.
        if (args != null && args.containsKey("ARGS_URI") && args.containsKey("ARGS_PARAMS")) {
            Uri uri = args.getParcelable("ARGS_URI");
            Bundle params = args.getParcelable("ARGS_PARAMS");
            boolean tokenized = args.getBoolean("ARGS_TOKENIZED");
            // The int must be a valid index into HttpMethod.values(), or this throws.
            HttpMethod verb = HttpMethod.values()[args.getInt("ARGS_HTTPVERB")];
            // The loading dialog opened here is closed in handleLoaderResult.
            AppUtils.showLoadingDialog(getActivity());
            loader = new RestLoader(getActivity(), verb, uri, params, tokenized);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse response) {
        handleLoaderResult(loader, response);
    }

    /**
     * Shared result path for every loader id: reads status and body, closes the loading dialog,
     * frees the loader, then either stores the parsed success data or extracts the API error.
     */
    public void handleLoaderResult(Loader<ApiResponse> loader, ApiResponse response) {
        int statusCode = response.getStatusCode();
        String jsonData = response.getBody();
        AppUtils.hideLoadingDialog();
        // The finished loader is destroyed, so its result is not kept or delivered again.
        getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
        try {
            if (statusCode == 200) {
                Gson gson = new Gson();
                // Ids 1 and 2 both return account JSON, stored globally for navigateAfterLogin; id
                // 4 returns tokens kept in default preferences; id 5 needs no parsing.
                switch (loader.getId()) {
                    case 1:
                    case 2:
                        AppConfig.account = gson.fromJson(jsonData, Account.class);
                        break;
                    case 4:
                        Oauth oauth = gson.fromJson(jsonData, Oauth.class);
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppConfig.appContext).edit();
                        editor.putString("ACCESS_TOKEN", oauth.getToken());
                        editor.putString("TOKEN_SECRET", oauth.getTokenSecret());
                        editor.putString("XMPP_TOKEN", oauth.getXmppTokenSecret());
                        editor.apply();
                        break;
                }
                // Every success, including id 5, is forwarded to LoginHandler by loader id.
                handler.sendEmptyMessage(loader.getId());
            } else {
                Gson gson = new Gson();
                // Error bodies are read as a JSON list and only the first entry is used; its code
                // becomes the message, e.g. code "11005" posts 11005 and shows the login error.
                List<com.android.iman.api.model.Error> errors = gson.fromJson(jsonData, new ErrorListType(this).getType());
                error = errors.get(0);
                handler.sendEmptyMessage(Integer.parseInt(error.getCode()));
            }
        } catch (Exception e) {
            // Unparsable JSON, an empty list or a non-numeric code all end here with the generic
            // connection error.
            AppUtils.showErrorDialog(getActivity(), getString(R.string.error_conection));
        }
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }

    /**
     * Tokenized GET of the account with no params; the result arrives as id 2.
     */
    final void requestUserInfo() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("ARGS_URI", Uri.parse(AppConfig.ACCOUNT_URL));
        bundle.putParcelable("ARGS_PARAMS", new Bundle());
        bundle.putBoolean("ARGS_TOKENIZED", true);
        bundle.putInt("ARGS_HTTPVERB", HttpMethod.GET.getCode());
        getActivity().getSupportLoaderManager().restartLoader(2, bundle, this);
    }

    /**
     * Tokenized PUT of the stored Facebook id to the account URL; the result arrives as id 1 and
     * is handled like the account fetch.
     */
    final void linkFacebookAccount() {
        Bundle post = new Bundle();
        post.putString(getString(R.string.fbid), facebookId);

        Bundle bundle = new Bundle();
        bundle.putParcelable("ARGS_URI", Uri.parse(AppConfig.ACCOUNT_URL));
        bundle.putParcelable("ARGS_PARAMS", post);
        bundle.putBoolean("ARGS_TOKENIZED", true);
        bundle.putInt("ARGS_HTTPVERB", HttpMethod.PUT.getCode());
        getActivity().getSupportLoaderManager().restartLoader(1, bundle, this);
    }

    /**
     * Untokenized POST of email, password, auth mode and user agent to the access-token URL; id 4
     * makes the result save the tokens.
     */
    void loginWithCredentials(String user, String pass) {
        Bundle post = new Bundle();
        post.putString(getActivity().getString(R.string.x_auth_email), user);
        post.putString(getActivity().getString(R.string.x_auth_password), pass);
        post.putString(getActivity().getString(R.string.x_auth_mode), getActivity().getString(R.string.client_auth));
        post.putString(getActivity().getString(R.string.x_user_agent), AppConfig.userAgent);

        Bundle bundle = new Bundle();
        bundle.putParcelable("ARGS_URI", Uri.parse(AppConfig.ACCESS_TOKEN_URL));
        bundle.putParcelable("ARGS_PARAMS", post);
        bundle.putBoolean("ARGS_TOKENIZED", false);
        bundle.putInt("ARGS_HTTPVERB", HttpMethod.POST.getCode());
        getActivity().getSupportLoaderManager().restartLoader(4, bundle, this);
    }

    /**
     * Relies on the account stored by a successful id 1 or 2 result. A missing or empty phone
     * opens registration at the phone step, otherwise no photos opens the image step; only a
     * complete account proceeds.
     */
    final void navigateAfterLogin() {
        Account account = AppConfig.account;
        if (account.getPhone() == null || account.getPhone().equals("")) {
            Intent intent = new Intent(getActivity(), RegisterActivity.class);
            intent.putExtra("MISSING_STEP", "MISSING_PHONE");
            startActivity(intent);
        } else if (account.getPhotos() == null || account.getPhotos().size() < 1) {
            Intent intent = new Intent(getActivity(), RegisterActivity.class);
            intent.putExtra("MISSING_STEP", "MISSING_IMAGE");
            startActivity(intent);
        } else {
            // A pending route opens the notification screen instead of the home screen.
            if (AppConfig.currentRoute != null) {
                AppUtils.openNotificationScreen(getActivity());
            } else {
                // Inicio de la aplicación
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // NEW_TASK with CLEAR_TASK makes Home the only activity in a fresh task, so back
                // does not return to login.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
            }
            // Reached only for a complete account; the registration branches leave the login
            // screen on the back stack.
            getActivity().finish();
        }
    }
}

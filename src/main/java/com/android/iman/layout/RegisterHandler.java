/*
 * Turns RegisterDetailFragment's result messages, whose what is a loader id or a server error
 * code, into the next step. Message 16 stores the new account in AppConfig, sends the analytics
 * event, and posts the email together with the Facebook id or password as loader 4 to
 * AppConfig.ACCESS_TOKEN_URL. Message 4 comes after the tokens are saved and tells the static
 * registerListener that registration is complete. Every other value shows the message of
 * fragment.error.
 */
package com.android.iman.layout;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.iman.api.HttpMethod;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;
import com.sexyono.android.son.R;

class RegisterHandler extends Handler {
    final RegisterDetailFragment fragment;

    RegisterHandler(RegisterDetailFragment registerDetailFragment) {
        fragment = registerDetailFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 16:
                AppConfig.account = fragment.account;
                fragment.sendAccountCreatedEvent();
                Bundle params = new Bundle();
                params.putString(
                        fragment.getActivity().getString(R.string.x_auth_email),
                        fragment.email);
                // credential was filled by startRegistration with the Facebook id or the password,
                // so the key chosen here must follow isFacebookUser in the same way.
                if (fragment.isFacebookUser) {
                    params.putString(
                            fragment.getActivity().getString(R.string.x_auth_fbid),
                            fragment.credential);
                } else {
                    params.putString(
                            fragment.getActivity().getString(R.string.x_auth_password),
                            fragment.credential);
                }
                params.putString(
                        fragment.getActivity().getString(R.string.x_auth_mode),
                        fragment.getActivity().getString(R.string.client_auth));
                params.putString(
                        fragment.getActivity().getString(R.string.x_user_agent),
                        AppConfig.userAgent);
                Bundle args = new Bundle();
                args.putParcelable("ARGS_URI", Uri.parse(AppConfig.ACCESS_TOKEN_URL));
                args.putParcelable("ARGS_PARAMS", params);
                args.putBoolean("ARGS_TOKENIZED", false);
                args.putInt("ARGS_HTTPVERB", HttpMethod.POST.getCode());
                // Uses the same argument layout as request 16, so the fragment's onCreateLoader
                // builds it and handleLoadResult stores the tokens under id 4.
                fragment.getActivity().getSupportLoaderManager()
                        .restartLoader(4, args, fragment);
                break;
            case 4:
                RegisterDetailFragment.registerListener.onRegistrationComplete();
                break;
            // These codes and the default branch behave alike; fragment.error was set just before
            // the code was sent.
            case 12018:
            case 12017:
            case 12015:
                AppUtils.showErrorDialog(fragment.getActivity(), fragment.error.getMessage());
                break;

            default:
                AppUtils.showErrorDialog(fragment.getActivity(), fragment.error.getMessage());
                break;
        }
    }
}

/*
 * Validates the typed email and, if it passes, starts a password-recovery POST through the login
 * fragment's loader callbacks. The result comes back as loader id 5, which LoginHandler turns into
 * a confirmation dialog.
 */
package com.android.iman.layout;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.sexyono.android.son.R;
import com.android.iman.api.HttpMethod;
import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.AppUtils;

class ForgotPasswordClickListener implements View.OnClickListener {
    final LoginFragment fragment;

    ForgotPasswordClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // An invalid email only marks and focuses the field; no request is sent.
        if (!AppUtils.isValidEmail(fragment.emailField.getText().toString())) {
            fragment.emailField.setError(fragment.getActivity().getString(R.string.invalid_email));
            fragment.emailField.requestFocus();
        } else {
            Bundle post = new Bundle();
            post.putString(fragment.getActivity().getString(R.string.email), fragment.emailField.getText().toString());
            post.putString(fragment.getActivity().getString(R.string.id_domain), fragment.getActivity().getString(R.string.domain));

            Bundle bundle = new Bundle();
            bundle.putParcelable("ARGS_URI", Uri.parse(AppConfig.RECOVER_PASSWORD_URL));
            bundle.putParcelable("ARGS_PARAMS", post);
            bundle.putBoolean("ARGS_TOKENIZED", false);
            // onCreateLoader turns this int back into a verb with HttpMethod.values()[code], so
            // the code must equal the enum index.
            bundle.putInt("ARGS_HTTPVERB", HttpMethod.POST.getCode());
            // restartLoader replaces any earlier loader with id 5, so each click sends a new
            // request.
            fragment.getActivity().getSupportLoaderManager().restartLoader(5, bundle, fragment);
        }
    }
}

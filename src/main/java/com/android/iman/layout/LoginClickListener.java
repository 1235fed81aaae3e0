/*
 * Login button handler: when validateInput accepts the email and password, it starts the token
 * request with the typed values.
 */
package com.android.iman.layout;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final LoginFragment fragment;

    LoginClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // validateInput already marks the failing field, so nothing more is done on failure.
        if (fragment.validateInput()) {
            String user = fragment.emailField.getText().toString();
            String pass = fragment.passwordField.getText().toString();
            fragment.loginWithCredentials(user, pass);
        }
    }
}

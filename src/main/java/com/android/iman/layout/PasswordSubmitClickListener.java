/*
 * Submit button handler: once validateInput accepts length and confirmation match, it passes the
 * password to the activity listener stored statically by the fragment's onAttach.
 */
package com.android.iman.layout;

import android.view.View;

class PasswordSubmitClickListener implements View.OnClickListener {
    final PasswordRecoveryFragment fragment;

    PasswordSubmitClickListener(PasswordRecoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.validateInput()) {
            String password = fragment.passwordField.getText().toString();
            PasswordRecoveryFragment.listener.onPasswordSubmitted(password);
        }
    }
}

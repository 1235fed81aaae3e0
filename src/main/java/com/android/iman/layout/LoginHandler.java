/*
 * Picks the next login step from the message code posted by LoginFragment: 5 confirms the recovery
 * email and finishes, 4 continues after the token, 1 and 2 navigate, 11005 shows the login error,
 * and any other code shows the server's message.
 */
package com.android.iman.layout;

import android.os.Handler;
import android.os.Message;

import com.sexyono.android.son.R;
import com.android.iman.dialogs.AppUtils;

class LoginHandler extends Handler {
    final LoginFragment fragment;

    LoginHandler(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 5:
                AppUtils.showErrorDialogWithFinish(fragment.getActivity(), String.format(fragment.getString(R.string.toast_forgot_password), fragment.emailField.getText().toString()), true);
                break;
            case 4:
                // A non-empty Facebook id means the token step is followed by linking rather than
                // a plain account fetch.
                if (fragment.facebookId != null && !fragment.facebookId.equals(""))
                    fragment.linkFacebookAccount();
                else fragment.requestUserInfo();
                break;
            case 1:
            case 2:
                fragment.navigateAfterLogin();
                break;
            case 11005:
                AppUtils.showErrorDialog(fragment.getActivity(), fragment.getString(R.string.error_login));
                break;
            default:
                AppUtils.showErrorDialog(fragment.getActivity(), fragment.error.getMessage());
        }
    }
}

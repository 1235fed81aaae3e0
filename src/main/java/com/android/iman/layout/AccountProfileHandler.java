/*
 * Maps message codes to actions on AccountProfileActivity: 2 shows the profile fragment, 11015 the
 * invalid-session dialog, and any other code an error dialog with the message of activity.error,
 * which must be set before sending.
 */
package com.android.iman.layout;

import android.os.Handler;
import android.os.Message;

import com.android.iman.dialogs.AppUtils;

class AccountProfileHandler extends Handler {

    final AccountProfileActivity activity;

    AccountProfileHandler(AccountProfileActivity a) {
        this.activity = a;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                activity.showProfileFragment();
                break;
            case 11015:
                AppUtils.showInvalidSessionDialog(activity);
                break;
            default:
                AppUtils.showErrorDialog(activity, activity.error.getMessage());
                break;
        }
    }
}

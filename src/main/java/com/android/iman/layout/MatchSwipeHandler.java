/*
 * Acts on MatchSwipeFragment's vote results on the handler's thread, hiding the loading dialog
 * first for every code: 14 shows the match dialog for fragment.couple, 11015 the invalid-session
 * dialog, -1 a connection error, and other codes the message of fragment.error. Both fields are
 * written by onLoadFinished before it sends the code.
 */
package com.android.iman.layout;

import android.os.Handler;
import android.os.Message;

import com.android.iman.dialogs.AppUtils;
import com.sexyono.android.son.R;

class MatchSwipeHandler extends Handler {

    final MatchSwipeFragment fragment;

    MatchSwipeHandler(MatchSwipeFragment fr) {
        this.fragment = fr;
    }

    @Override
    public void handleMessage(Message msg) {
        AppUtils.hideLoadingDialog();
        switch (msg.what) {
            case 14:
                fragment.showMatchDialog(fragment.couple);
                break;
            case 11015:
                AppUtils.showInvalidSessionDialog(fragment.activity);
                break;
            case -1:
                AppUtils.showErrorDialog(fragment.activity, fragment.getString(R.string.error_conection));
                break;
            default:
                AppUtils.showErrorDialog(fragment.activity, fragment.error.getMessage());
                break;

        }
    }
}

/*
 * Handles SearchingMatchFragment loader outcomes on the handler's thread: code 15 with matches
 * hands them to the host activity, 15 with none starts a RetryTimerThread, 11015 shows the
 * invalid-session dialog, -1 a connection error, and other codes the message of fragment.error.
 */
package com.android.iman.layout;

import android.os.Handler;
import android.os.Message;

import com.android.iman.dialogs.AppUtils;
import com.sexyono.android.son.R;

class LoadMatchesHandler extends Handler {

    final SearchingMatchFragment fragment;

    LoadMatchesHandler(SearchingMatchFragment fr) {
        this.fragment = fr;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 15:
                if (fragment.matches.size() > 0) {
                    // Stops any retry timer still waiting so it cannot trigger another load after
                    // the matches are shown.
                    if (fragment.waitThread != null)
                        fragment.waitThread.interrupt();
                    fragment.listener.showMatches(fragment.matches);
                } else {
                    fragment.waitThread = new RetryTimerThread(this);
                    fragment.waitThread.start();
                }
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

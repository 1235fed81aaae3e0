/*
 * Handles outcomes for the match profile screen by message code: 11 confirms a report, returns a
 * dislike vote and finishes; 11015 shows the invalid-session dialog; any other code shows the
 * message of the activity's stored error.
 */
package com.android.iman.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sexyono.android.son.R;
import com.android.iman.dialogs.AppUtils;

class MatchProfileHandler extends Handler {
    final MatchProfileActivity activity;

    MatchProfileHandler(MatchProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 11:
                Toast.makeText(activity, activity.getString(R.string.toast_reported), Toast.LENGTH_LONG).show();
                // The caller gets RESULT_OK with VOTE_MATCH set to DISLIKE, so a reported profile
                // counts as disliked.
                Intent result = new Intent();
                result.putExtra("VOTE_MATCH", "DISLIKE");
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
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

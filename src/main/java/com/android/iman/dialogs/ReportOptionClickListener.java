/*
 * Handles OK in the report dialog. It reads the checked option, maps its position to a
 * ReportReason code and packs a tokenized POST to the user claims URL for userId. It then hands
 * that bundle to whichever of the three screen types hosts the dialog. With no option checked, it
 * only dismisses.
 */
package com.android.iman.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.iman.api.HttpMethod;
import com.android.iman.layout.CoupleChatActivity;
import com.android.iman.layout.CoupleProfileActivity;
import com.android.iman.layout.MatchProfileActivity;
import com.sexyono.android.son.R;

final class ReportOptionClickListener implements View.OnClickListener {

    private final ListView listView;
    private final Activity activity;
    private final String userId;
    private final Dialog dialog;

    ReportOptionClickListener(ListView listView, Activity activity, String userId, Dialog dialog) {
        this.listView = listView;
        this.activity = activity;
        this.userId = userId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int checkedItemPosition = listView.getCheckedItemPosition();
        // INVALID_POSITION means nothing was picked, so no report is built.
        if (checkedItemPosition == ListView.INVALID_POSITION) {
            dialog.dismiss();
            return;
        }
        // The list position is used as the enum ordinal, so the option array and ReportReason must
        // keep the same order.
        String reason = ReportReason.values()[checkedItemPosition].getCode();
        Bundle params = new Bundle();
        params.putString(activity.getString(R.string.reason), reason);

        Bundle args = new Bundle();
        // String.format substitutes userId into the URL template.
        args.putParcelable("ARGS_URI", Uri.parse(String.format(AppConfig.USER_CLAIMS_URL, userId)));
        args.putParcelable("ARGS_PARAMS", params);
        args.putBoolean("ARGS_TOKENIZED", true);
        args.putInt("ARGS_HTTPVERB", HttpMethod.POST.getCode());

        // For any other activity type nothing is sent, but the dialog is still dismissed.
        if(activity instanceof MatchProfileActivity) {
            ((MatchProfileActivity) activity).sendReport(args);
        } else if (activity instanceof CoupleProfileActivity) {
            ((CoupleProfileActivity) activity).sendReport(args, true);
        } else if (activity instanceof CoupleChatActivity) {
            ((CoupleChatActivity) activity).setBanned(args, true);
        }

        dialog.dismiss();
    }
}

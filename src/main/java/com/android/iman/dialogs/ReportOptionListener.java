/*
 * Handles the confirm tap of a report dialog by reading which radio option is checked, acting on
 * it, then closing the dialog. The first option builds a PUT request bundle that marks the couple
 * banned and hands it to the hosting profile or chat activity. The second opens a separate report
 * dialog for the reported user.
 */
package com.android.iman.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.android.iman.api.HttpMethod;
import com.android.iman.layout.CoupleChatActivity;
import com.android.iman.layout.CoupleProfileActivity;
import com.sexyono.android.son.R;

final class ReportOptionListener implements View.OnClickListener {

	final RadioGroup radioGroup;
	final Dialog dialog;
	final Activity activity;
	final String userId;
	final String reportedUser;

	ReportOptionListener(RadioGroup radioGroup, Dialog dialog,
			Activity activity, String userId, String reportedUser) {
		this.radioGroup = radioGroup;
		this.dialog = dialog;
		this.activity = activity;
		this.userId = userId;
		this.reportedUser = reportedUser;
	}

	@Override
	public void onClick(View view) {
		// get selected radio button from radioGroup
		switch (radioGroup.indexOfChild(dialog.findViewById(radioGroup
				.getCheckedRadioButtonId()))) {
		case 0:
			final Bundle params = new Bundle();
			params.putBoolean(activity.getString(R.string.banned), true);
			final Bundle args = new Bundle();
			args.putParcelable("ARGS_URI", Uri.parse(String.format(AppConfig.COUPLE_URL, userId)));
			args.putParcelable("ARGS_PARAMS", params);
			args.putBoolean("ARGS_TOKENIZED", true);
			args.putInt("ARGS_HTTPVERB", HttpMethod.PUT.getCode());
			// Any other activity type gets no ban request.
			if(activity instanceof CoupleProfileActivity){
				((CoupleProfileActivity) activity).setBanned(args, false);
			}
			else if(activity instanceof CoupleChatActivity){
				((CoupleChatActivity) activity).setBanned(args, false);
			}
			dialog.dismiss();
			break;
		case 1:
			AppUtils.showReportDialog(reportedUser, activity); 
			break;
		}
		dialog.dismiss();
		
	}

}

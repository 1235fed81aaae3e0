/*
 * Saves the profile edit dialog. It compares the chosen gender and the typed birthday with the
 * activity's account, and adds to a params bundle only the fields that changed and still have
 * changes left. If anything changed, it marks the profile as changed and restarts loader 1 on the
 * activity with a PUT to the account URL. The dialog is dismissed either way.
 */
package com.android.iman.layout;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.GenderFilter;
import com.android.iman.api.HttpMethod;
import com.androidquery.AQuery;
import com.sexyono.android.son.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

class ProfileSaveClickListener implements View.OnClickListener {
    
	final AQuery query;
	final AccountProfileEditActivity activity;
	final Spinner spinner;
	final Dialog dialog;
	
	ProfileSaveClickListener(AccountProfileEditActivity activity, AQuery query, Spinner spinner, Dialog dialog) {
		this.activity = activity;
		this.query = query;
		this.spinner = spinner;
		this.dialog = dialog;
	}
	
	@Override
    public void onClick(View v) {
		Bundle params = new Bundle();
        String birthday = query.id(R.id.birthday).getText().toString();
        // Spinner position 0 means female and any other position means male.
        String genre = spinner.getSelectedItemPosition() == 0? GenderFilter.FEMALE.toString() : GenderFilter.MALE.toString();
        // The gender is sent only when it differs from the account's and the account's remaining
        // gender-change count is above zero.
        if (!genre.equals(activity.account.getGenre()) && activity.account.getGenreLeftChanges() > 0) {
        	params.putString(activity.getString(R.string.genre), genre);
        }
        // The birthday follows the same rule, using the account's own remaining birthday-change
        // count.
        if (!birthday.equals(activity.account.getBirthday()) && activity.account.getBirthdayLeftChanges() > 0) {
       	 	// The typed date uses the full month name and is sent with a numeric month; for
       	 	// example, 05/March/1990 becomes 05/03/1990 in an English locale.
       	 	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMMM/yyyy", Locale.getDefault());
       	 	SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            // A date that does not parse is left out of params, so the request can still go ahead
            // carrying only the gender.
            try {
                String birthdayTxt = format.format(dateFormat.parse(birthday));
                params.putString(activity.getString(R.string.birthday), birthdayTxt);
            } catch (ParseException e) {
                //Invalid date
           }
        }
        
        // With nothing changed, no request is made and the profile is not flagged as changed.
        if (!params.isEmpty()) {
        	AppConfig.profileChanged = true;
    		Bundle args = new Bundle();
    		args.putParcelable("ARGS_URI", Uri.parse(AppConfig.ACCOUNT_URL));
            args.putParcelable("ARGS_PARAMS", params);
            args.putBoolean("ARGS_TOKENIZED", true);
            // The verb travels as its code, which the activity's loader reads back.
            args.putInt("ARGS_HTTPVERB", HttpMethod.PUT.getCode());
            activity.getSupportLoaderManager().restartLoader(1, args, activity);
        }
        dialog.dismiss();
    }
}

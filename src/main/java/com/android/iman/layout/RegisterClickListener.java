/*
 * Handles the register button: once the fragment's field checks pass, it parses the birthday again
 * and rejects anyone under 18 with an error on the birthday field. Otherwise it calls
 * connectGoogleApi, which leads on to the registration request.
 */
package com.android.iman.layout;

import android.view.View;

import com.android.iman.dialogs.AppUtils;
import com.sexyono.android.son.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class RegisterClickListener implements View.OnClickListener {
    final RegisterDetailFragment fragment;

    RegisterClickListener(RegisterDetailFragment registerDetailFragment) {
        fragment = registerDetailFragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.validateInput()) {
            Calendar birthday = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMMM/yyyy");
            // validateInput has just parsed the same text with the same pattern, so this catch is
            // not expected to run; if it did, birthday would keep the current time.
            try {
                birthday.setTime(dateFormat.parse(fragment.birthdayEdit
                        .getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int edad = AppUtils
                    .yearsBetween(birthday.getTime(), Calendar.getInstance()
                            .getTime());
            if (edad < 18) {
                fragment.birthdayEdit
                        .setError(fragment.getActivity().getString(
                                R.string.invalid_date));
                fragment.birthdayEdit.requestFocus();
            } else {
                fragment.connectGoogleApi();
            }
        }
    }
}

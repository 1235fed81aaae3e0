package com.android.iman.layout;

import android.view.View;

/**
 * Opens the birthday picker when the birthday field of the edit dialog is tapped.
 */
class DatePickerClickListener implements View.OnClickListener {
    final AccountProfileEditActivity activity;

    DatePickerClickListener(AccountProfileEditActivity accountProfileEditActivity) {
        activity = accountProfileEditActivity;
    }

    @Override
    public void onClick(View v) {
        // Passes the tapped birthday field on; the activity opens the picker for it.
        activity.showDatePickerDialog(v);
    }
}

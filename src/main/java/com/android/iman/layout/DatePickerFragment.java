/*
 * Shows a birthday picker that starts on today's date and, where the platform allows, stops at the
 * same calendar day eighteen years back. The chosen date is written as "dd/MMMM/yyyy" text into
 * RegisterDetailFragment's static birthdayEdit, which is how the picker hands its result to the
 * registration form.
 */
package com.android.iman.layout;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    @TargetApi(11)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year,
                month, day);
        //Pick 18 years ago as maximum
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Calendar minCalendar=Calendar.getInstance();
            // Example: on day 15 of month 2 of year Y, the latest selectable date becomes day 15
            // of month 2 of year Y−18; getDatePicker and setMaxDate exist only from API 11, hence
            // the version check.
            minCalendar.set(year - 18, month, day);
            long minDate = minCalendar.getTimeInMillis();
            dialog.getDatePicker().setMaxDate(minDate);
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // The month arrives zero-based, as Calendar expects, so it passes straight through; the
        // output pattern must stay identical to the one validateInput, RegisterClickListener and
        // startRegistration parse with.
        cal.set(year, month, day);
        String birthday = android.text.format.DateFormat.format("dd/MMMM/yyyy",
                cal).toString();
        RegisterDetailFragment.birthdayEdit.setText(birthday);
    }

}

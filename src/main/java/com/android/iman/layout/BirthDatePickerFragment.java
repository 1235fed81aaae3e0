/*
 * Shows a date picker for the profile birthday and writes the choice back to the edit screen's
 * birthday field. onCreateDialog opens on today, caps the selectable date at eighteen years before
 * now, then moves the picker to the date already shown in that field when the text parses.
 * onDateSet formats the picked day and puts it into the same static field, so that field must
 * exist before the dialog opens.
 */
package com.android.iman.layout;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BirthDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // Reuses the calendar after the dialog has taken today's values; with Calendar's default
        // leniency, a leap day eighteen years back rolls over into March.
        c.set(year-18, month, day);
        long y18 = c.getTimeInMillis();                
        
        dialog.getDatePicker().setMaxDate(y18);
        
        String birthday = AccountProfileEditActivity.birthdayView.getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        
        try {
            // The saved text is parsed as dd/MM/yyyy, and a date picked here as dd/MMMM/yyyy; if
            // neither parses, the picker stays on today.
            Date chosenDate = sdf.parse(birthday, new ParsePosition(0));
            if (chosenDate == null) {
                chosenDate = new SimpleDateFormat("dd/MMMM/yyyy", Locale.getDefault()).parse(birthday);
            }
            Calendar savedDate = Calendar.getInstance();
            savedDate.setTime(chosenDate);
            dialog.updateDate(savedDate.get(Calendar.YEAR) , savedDate.get(Calendar.MONTH), savedDate.get(Calendar.DAY_OF_MONTH));
            
        } catch (ParseException e) { }
        
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        Calendar c = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar's, so the values go in unchanged.
        c.set(year, month, day);
        // The output pattern spells out the month (for example 10/May/2006), as
        // ProfileSaveClickListener reads it.
        String birthday = DateFormat.format("dd/MMMM/yyyy", c).toString();
        AccountProfileEditActivity.birthdayView.setText(birthday);
    }
}

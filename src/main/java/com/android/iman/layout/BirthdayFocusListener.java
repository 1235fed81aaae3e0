/*
 * Opens the registration date picker when the birthday field gains focus; losing focus does
 * nothing, so the picker appears once for each focus gain.
 */
package com.android.iman.layout;

import android.view.View;

class BirthdayFocusListener implements View.OnFocusChangeListener {
    final RegisterDetailFragment fragment;

    BirthdayFocusListener(RegisterDetailFragment registerDetailFragment) {
        fragment = registerDetailFragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            fragment.showDatePicker(v);
        }
    }
}

/*
 * Opens the registration date picker whenever the birthday field is clicked, by handing each click
 * to RegisterDetailFragment.showDatePicker.
 */
package com.android.iman.layout;

import android.view.View;

class BirthdayClickListener implements android.view.View.OnClickListener {
    final RegisterDetailFragment fragment;

    BirthdayClickListener(RegisterDetailFragment registerDetailFragment) {
        fragment = registerDetailFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showDatePicker(v);
    }
}

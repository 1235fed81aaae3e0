/*
 * Match dialog's next button: only dismisses the dialog, leaving the user on the swipe deck to
 * keep voting.
 */
package com.android.iman.layout;

import android.app.Dialog;
import android.view.View;

class NextClickListener implements View.OnClickListener {
    final MatchSwipeFragment fragment;
    final Dialog dialog;

    NextClickListener(MatchSwipeFragment f, Dialog d){
        this.fragment = f;
        this.dialog = d;
    }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

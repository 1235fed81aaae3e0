/*
 * Info button: opens the profile of the top match, whose vote may come back through
 * onActivityResult.
 */
package com.android.iman.layout;

import android.view.View;

class InfoClickListener implements View.OnClickListener {
    final MatchSwipeFragment fragment;

    InfoClickListener(MatchSwipeFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.openProfile();
    }
}

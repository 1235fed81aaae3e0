/*
 * Click listener that forwards every click to the version activity's openStore.
 */
package com.android.iman.layout;

import android.view.View;

class VersionUpdateClickListener implements View.OnClickListener{
    final VersionActivity activity;

    VersionUpdateClickListener(VersionActivity pActivity) {
        activity = pActivity;
    }

    @Override
    public void onClick(View v) {
        activity.openStore();
    }
}

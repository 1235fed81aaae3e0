/*
 * Opens the couple profile screen and hands over the chat activity's current couple as the USER
 * extra; a click before the couple is set passes null.
 */
package com.android.iman.layout;

import android.content.Intent;
import android.view.View;

class ViewProfileClickListener implements View.OnClickListener {
    final CoupleChatActivity activity;

    ViewProfileClickListener(CoupleChatActivity pActivity) {
        activity = pActivity;
    }

    @Override
    public void onClick(View view) {
        Intent nextIntent = new Intent(activity, CoupleProfileActivity.class);
        nextIntent.putExtra("USER", activity.couple);
        activity.startActivity(nextIntent);
    }
}

/*
 * Match dialog's chat button: starts CoupleChatActivity with the couple as the COUPLE extra,
 * swallows any failure to start it, and dismisses the dialog in both cases.
 */
package com.android.iman.layout;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.android.iman.api.model.Couple;

class ChatClickListener implements View.OnClickListener {
    final MatchSwipeFragment fragment;
    final Couple couple;
    final Dialog dialog;

    ChatClickListener(MatchSwipeFragment f, Couple c, Dialog d) {
        this.fragment = f;
        this.couple = c;
        this.dialog = d;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(fragment.activity, CoupleChatActivity.class);
            intent.putExtra("COUPLE", couple);
            fragment.activity.startActivity(intent);
        } catch (Exception e) {
        }
        // Outside the try so the dialog closes even when the chat cannot open.
        dialog.dismiss();
    }
}

/*
 * Opens the chat screen for one couple, passing it as the "COUPLE" extra. The adapter supplies the
 * context used to start the activity.
 */
package com.android.iman.layout.adapter;

import android.content.Intent;
import android.view.View;

import com.android.iman.api.model.Couple;
import com.android.iman.layout.CoupleChatActivity;

class CoupleClickListener implements View.OnClickListener {

  Couple couple;
  final CoupleAdapter adapter;

  CoupleClickListener(CoupleAdapter coupleAdapter, Couple couple) {
    adapter = coupleAdapter;
    this.couple = couple;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(adapter.context, CoupleChatActivity.class);
    intent.putExtra("COUPLE", couple);
    adapter.context.startActivity(intent);
  }

}

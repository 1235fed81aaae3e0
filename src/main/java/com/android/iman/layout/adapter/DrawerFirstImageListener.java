/*
 * Opens the signed-in account's profile on top of the home screen. A task stack is built with home
 * first, starting a new task that clears the current one. The profile, carrying AppConfig.account
 * as "USER", is added next. Back from the profile then lands on home.
 */
package com.android.iman.layout.adapter;

import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;

import com.android.iman.dialogs.AppConfig;
import com.android.iman.layout.AccountProfileActivity;
import com.android.iman.layout.HomeActivity;

class DrawerFirstImageListener implements View.OnClickListener {

  final DrawerAdapter adapter;

  DrawerFirstImageListener(DrawerAdapter drawerAdapter) {
    adapter = drawerAdapter;
  }

  @Override
  public void onClick(View v) {
    Intent mainPage = new Intent(adapter.context, HomeActivity.class);
    Intent intent =
        new Intent(adapter.context, AccountProfileActivity.class);
    intent.putExtra("USER", AppConfig.account);
    TaskStackBuilder stackBuilder =
        TaskStackBuilder.create(adapter.context);
    // The flags apply to the first intent only, so the whole stack starts in a fresh task.
    stackBuilder
        .addNextIntentWithParentStack(mainPage
            .addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
            ));
    stackBuilder.addNextIntentWithParentStack(intent);
    stackBuilder.startActivities();
  }

}

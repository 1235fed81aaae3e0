/*
 * Opens the intent matching a clicked row of the navigation list, then closes the dialog holding
 * the list.
 */
package com.android.iman.layout;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import org.lucasr.twowayview.ItemClickSupport;

class NavigationItemClickListener implements ItemClickSupport.OnItemClickListener {
    final NavigationDrawerActivity activity;
    final List<Intent> items;
    final Dialog dialog;

    NavigationItemClickListener(NavigationDrawerActivity activity, List<Intent> items, Dialog dialog) {
        this.activity = activity;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long identifier) {
        // The position indexes straight into items, so the list must match the adapter rows one to
        // one; tapping row 2 starts items.get(2).
        activity.startActivity(items.get(position));
        dialog.dismiss();
    }
}

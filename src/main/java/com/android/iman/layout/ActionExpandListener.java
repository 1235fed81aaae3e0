/*
 * Lets the search action expand and collapse, and on collapse resets the couple list filter by
 * passing an empty query to the activity.
 */
package com.android.iman.layout;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

/**
 * Clears the couple filter when the search action closes.
 */
final class ActionExpandListener implements MenuItemCompat.OnActionExpandListener {
    private final CoupleListActivity activity;

    ActionExpandListener(CoupleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true allows the expansion to go ahead.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        activity.onQueryTextChange("");
        return true;
    }
}

package com.android.iman.layout;

import android.view.View;
import android.widget.AdapterView;

/**
 * Controla los eventos relacionados con la acción del usuario dentro
 * del menu de navegación.
 */
public class NavigationItemListener implements AdapterView.OnItemClickListener {
    /**
     * Delegates to the activity, which maps the position to a screen.
     */
    final NavigationDrawerActivity activity;

    /**
     * Constructor por defecto.
     * @param activity {@link com.android.iman.layout.NavigationDrawerActivity} de nagegación.
     */
    public NavigationItemListener(NavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The raw adapter position is passed on; header rows, if any, are not offset here.
        activity.navigateToPosition(position);
    }
}

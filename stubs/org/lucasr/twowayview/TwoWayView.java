/*
 * Stand-in for TwoWayView's RecyclerView: unless the layout names another app:layoutManager, items
 * are laid out by a SpannableGridLayoutManager with app:spanCount columns.
 */
package org.lucasr.twowayview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import org.lucasr.twowayview.widget.SpannableGridLayoutManager;

public class TwoWayView extends RecyclerView {
    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutManager() == null) {
            setLayoutManager(new SpannableGridLayoutManager(context, attrs, 0, 0));
        }
    }
}

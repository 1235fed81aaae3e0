/*
 * Stand-in for TwoWayView's ItemClickSupport: addTo(recyclerView) makes a click on any item view
 * reach the OnItemClickListener with the item's adapter position and id.
 */
package org.lucasr.twowayview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemClickSupport implements View.OnClickListener, RecyclerView.OnChildAttachStateChangeListener {
    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener listener;

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(this);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            onChildViewAttachedToWindow(recyclerView.getChildAt(i));
        }
    }

    /**
     * Each call builds a new support object. TwoWayView's addTo keeps one per RecyclerView in a
     * view tag and returns that same one on later calls.
     */
    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onItemClick(recyclerView, view, position, recyclerView.getChildItemId(view));
        }
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        view.setOnClickListener(null);
    }
}

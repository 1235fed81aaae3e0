/*
 * Connects swipe-view callbacks to MatchSwipeFragment: left and right card exits send a dislike or
 * like vote, an adapter reporting zero items tells the host activity the deck is empty, and
 * dragging fades the stamps on the top card.
 */
package com.android.iman.layout;

import android.util.Log;
import android.view.View;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.sexyono.android.son.R;

class CardFlingListener implements SwipeFlingAdapterView.onFlingListener {

    final MatchSwipeFragment fragment;

    CardFlingListener(MatchSwipeFragment f) {
        this.fragment = f;
    }

    @Override
    public void removeFirstObjectInAdapter() {
        Log.d("LIST", "removed object!");
    }

    @Override
    public void onLeftCardExit(Object dataObject) {
        fragment.sendVote(false);
    }

    @Override
    public void onRightCardExit(Object dataObject) {
        fragment.sendVote(true);
    }

    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
        // Ask for more data here
        if (itemsInAdapter == 0)
            fragment.listener.notifyDeckEmpty();
    }

    @Override
    public void onScroll(float scrollProgressPercent) {
        View view = fragment.swipeView.getSelectedView();
        // Progress is negative toward the left: at -0.4 the dislike stamp gets alpha 0.4 and the
        // like stamp 0.
        view.findViewById(R.id.stamp_dislike).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
        view.findViewById(R.id.stamp_like).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
    }
}

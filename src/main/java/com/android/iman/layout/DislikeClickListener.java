/*
 * Dislike button: flings the top card left, so the fling listener's left-exit callback sends the
 * negative vote.
 */
package com.android.iman.layout;

import android.view.View;

class DislikeClickListener implements View.OnClickListener {
    final MatchSwipeFragment fragment;

    DislikeClickListener(MatchSwipeFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.swipeView.getTopCardListener().selectLeft();
    }
}

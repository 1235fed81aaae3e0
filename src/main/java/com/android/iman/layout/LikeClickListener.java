/*
 * Like button: flings the top card right, so the fling listener's right-exit callback sends the
 * positive vote.
 */
package com.android.iman.layout;

import android.view.View;

class LikeClickListener implements View.OnClickListener {
    final MatchSwipeFragment fragment;

    LikeClickListener(MatchSwipeFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.swipeView.getTopCardListener().selectRight();
    }
}

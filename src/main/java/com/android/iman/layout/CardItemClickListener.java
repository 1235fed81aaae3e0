/*
 * Tapping a card opens the profile of the list's first match, just as the info button does; the
 * position is ignored.
 */
package com.android.iman.layout;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;

class CardItemClickListener implements SwipeFlingAdapterView.OnItemClickListener{

    final MatchSwipeFragment fragment;

    CardItemClickListener(MatchSwipeFragment f){this.fragment = f;}

    @Override
    public void onItemClicked(int itemPosition, Object dataObject) {
        fragment.openProfile();
    }
}

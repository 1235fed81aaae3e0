/*
 * Supplies the three tutorial pages to a pager: each position gets a new TutorialItemFragment
 * carrying that position as its argument, and every indicator uses the same state drawable.
 */
package com.android.iman.layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.android.iman.customcomponents.PagerSizeProvider;
import com.sexyono.android.son.R;

class TutorialPagerAdapter extends FragmentStatePagerAdapter implements
PagerSizeProvider {
    final TutorialActivity activity;

    public TutorialPagerAdapter(TutorialActivity pActivity, FragmentManager fm) {
        super(fm);
        activity = pActivity;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is made on each call; FragmentStatePagerAdapter saves and restores
        // pages itself, so the argument bundle is what lets a recreated page find its position.
        Fragment item = new TutorialItemFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        item.setArguments(arguments);
        return item;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getIndicatorResource(int position) {
        return R.drawable.carousel_indicator_states;
    }

}

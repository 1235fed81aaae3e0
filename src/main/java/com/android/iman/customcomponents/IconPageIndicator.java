/*
 * Shows one icon per page of a ViewPager and keeps the icon of the current page selected.
 * setViewPager rebuilds the icons from the adapter and subscribes to page changes, after which
 * onPageSelected is the only call that moves the selection. The adapter must be set on the pager
 * before setViewPager is called.
 */
package com.android.iman.customcomponents;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of page icons for a ViewPager whose adapter is a PagerSizeProvider; the current page's icon
 * is selected.
 */
public class IconPageIndicator extends LinearLayout implements PagerAwareListener {

    private ViewPager pager;

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // The old pager stops reporting here, so its page changes cannot move these icons.
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(this);
        removeAllViews();
        // The adapter must implement PagerSizeProvider, or this cast throws ClassCastException.
        PagerSizeProvider provider = (PagerSizeProvider) pager.getAdapter();
        // 4 dp converted to pixels, used on both sides of each icon.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < provider.getCount(); i++) {
            ImageView icon = new ImageView(getContext());
            // A resource of 0 leaves the icon empty.
            icon.setImageResource(provider.getIndicatorResource(i));
            icon.setPadding(padding, 0, padding, 0);
            addView(icon);
        }
        // No page-change event fires for the page already shown, so it is selected here.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // setSelected lets a drawable with a selected state show it; a position past the last
            // icon leaves none selected.
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

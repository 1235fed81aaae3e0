/*
 * Page change listener that can also be handed the ViewPager it listens to.
 */
package com.android.iman.customcomponents;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface PagerAwareListener extends OnPageChangeListener{
    void setViewPager(ViewPager pager);
}

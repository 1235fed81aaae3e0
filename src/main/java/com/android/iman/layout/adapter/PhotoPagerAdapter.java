/*
 * Pages through a list of photos, making one ImageFragment per page that receives the photo's URI
 * as its "url" argument, and titling each page with the photo's href. It also tells the pager
 * which indicator drawable to use.
 */
package com.android.iman.layout.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.android.iman.api.model.Photo;
import com.android.iman.customcomponents.PagerSizeProvider;
import com.android.iman.layout.ImageFragment;
import com.sexyono.android.son.R;

import java.util.List;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter implements PagerSizeProvider {

    /**
     * Kept by reference, so the count and the pages follow later changes to the caller's list.
     */
    private List<Photo> photos;

    public PhotoPagerAdapter(FragmentManager fm, List<Photo> photos) {
        super(fm);
        this.photos = photos;
    }

    @Override
    public Fragment getItem(int position) {
        ImageFragment fragment = new ImageFragment();

        Bundle arguments = new Bundle();
        arguments.putString("url", photos.get(position).getUri());
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return photos.get(position).getHref();
    }

    // No indicator drawable when there is only a single photo
    @Override
    public int getIndicatorResource(int position) {
        // An empty list also gets 0, since a size of 0 is below 2.
        return photos.size() < 2 ? 0 : R.drawable.carousel_indicator_states;
    }
}

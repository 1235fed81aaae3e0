/*
 * Builds the profile view from the arguments, which must hold "PROFILE_ROLE" and a non-null "USER"
 * account or this throws. Photos go to a SquareViewPager through PhotoPagerAdapter with an
 * IconPageIndicator tied to it; name, age (through the age_format string) and description are set
 * with AQuery.
 */
package com.android.iman.layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.iman.api.model.Account;
import com.android.iman.api.model.Photo;
import com.android.iman.customcomponents.IconPageIndicator;
import com.android.iman.customcomponents.SquareViewPager;
import com.android.iman.layout.adapter.PhotoPagerAdapter;
import com.androidquery.AQuery;
import com.sexyono.android.son.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the "USER" account: photos, name, age and description. "PROFILE_ROLE" 0 is the signed-in
 * account, which also shows its score; other roles show someone else's profile.
 */
public class ProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        Bundle args = getArguments();
        int role = args.getInt("PROFILE_ROLE");
        Account account = (Account) args.getSerializable("USER");

        // A null photo list becomes an empty one, so the adapter and indicator always get a list.
        List<Photo> photos = account.getPhotos() != null ? account.getPhotos() : new ArrayList<Photo>();
        SquareViewPager pager = (SquareViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(new PhotoPagerAdapter(getChildFragmentManager(), photos));
        IconPageIndicator indicator = (IconPageIndicator) rootView.findViewById(R.id.indicator);
        // The pager's adapter is set first, before the indicator is attached to it.
        indicator.setViewPager(pager);

        AQuery aq = new AQuery(rootView);
        aq.id(R.id.name).text(account.getName());
        aq.id(R.id.age).text(getString(R.string.age_format, account.getAge()));
        aq.id(R.id.description).text(account.getDescription());
        // Role 0 shows the score; roles 1 and 2, passed by the match and couple profiles, hide it.
        if (role == 0) {
            aq.id(R.id.score).text(account.getScore()).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.score).visibility(View.GONE);
        }
        return rootView;
    }
}

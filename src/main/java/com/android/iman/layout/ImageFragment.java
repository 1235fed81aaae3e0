package com.android.iman.layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.sexyono.android.son.R;

/**
 * The Class ImageFragment shows a single image loaded from the url passed in its arguments.
 */
public class ImageFragment extends Fragment{

    private static final String TAG = ImageFragment.class.getName();

    /** (non-Javadoc)
     * The framework  calls onCreateView when it  is time for  the fragment  to draw  its user  interface for  the first time. To draw a UI for your fragment,
     * you must return a View from this method that is the root of your fragment's layout. You can return null if the fragment does not provide a UI.
     *
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle) */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){
        final View view = inflater.inflate(R.layout.fragment_image, container, false);
        // Without arguments an empty url is passed, so only the default image is shown.
        String url = "";
        if (getArguments() != null)
            url = getArguments().getString(getActivity().getString(R.string.url));
        new AQuery(view).id(R.id.image).image(url, false, false, 0, R.drawable.image_default, null, -1);
        return view; //return the view
    }
}

/*
 * Shows an error screen whose retry area, when tapped, restarts the hosting activity through
 * RetryClickListener and removes this fragment.
 */
package com.android.iman.layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sexyono.android.son.R;

public class ErrorFragment extends Fragment {
	private LinearLayout retryLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with attachToRoot false because the fragment manager attaches the
		// returned view to the container itself.
		View rootView = inflater.inflate(R.layout.fragment_error, container,
				false);
		retryLayout = (LinearLayout) rootView.findViewById(R.id.retry_layout);
		// The listener keeps a reference to this fragment so that it can reach the activity and
		// remove the fragment.
		retryLayout.setOnClickListener(new RetryClickListener(this));
		return rootView;

	}

}

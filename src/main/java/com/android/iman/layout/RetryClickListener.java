/*
 * Retry handler that rebuilds the hosting activity and then removes the error fragment through its
 * fragment manager.
 */
package com.android.iman.layout;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

	final ErrorFragment fragment;

	RetryClickListener(final ErrorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// getActivity() is called on each step, so the fragment must still be attached or it
		// returns null.
		this.fragment.getActivity().recreate();
		this.fragment.getActivity().getSupportFragmentManager()
				.beginTransaction().remove(this.fragment).commit();
	}

}

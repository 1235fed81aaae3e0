/*
 * Returns to the home screen from the empty couple list. FLAG_ACTIVITY_CLEAR_TOP brings an
 * existing home activity in the task forward and closes the activities above it.
 */
package com.android.iman.layout;

import android.content.Intent;
import android.view.View;

class HomeButtonListener implements View.OnClickListener {

	final CoupleListFragment fragment;

	HomeButtonListener(CoupleListFragment coupleListFragment) {
		fragment = coupleListFragment;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(fragment.getActivity(), HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		fragment.startActivity(intent);
	}

}

/*
 * Posted to the UI thread after the fragment reorders its couples, so that the list's adapter
 * redraws from the changed list.
 */
package com.android.iman.layout;

import com.android.iman.layout.adapter.CoupleAdapter;

class AdapterRefreshRunnable implements Runnable {

	final CoupleListFragment fragment;

	AdapterRefreshRunnable(CoupleListFragment coupleListFragment) {
		fragment = coupleListFragment;
	}

	@Override
	public void run() {
		((CoupleAdapter) fragment.couplesList.getAdapter())
				.notifyDataSetChanged();
	}

}

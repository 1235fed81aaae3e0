/*
 * Retry button after no match: resets the retry count so four more timed retries are allowed,
 * hides the button, restores the searching label and animation, and starts a new load.
 */
package com.android.iman.layout;

import android.view.View;

import com.sexyono.android.son.R;

class SearchRetryClickListener implements View.OnClickListener {

    final SearchingMatchFragment searchingMatchFragment;

    SearchRetryClickListener(SearchingMatchFragment f) {
        searchingMatchFragment = f;
    }

    @Override
    public void onClick(View view) {
        searchingMatchFragment.retryCount = 0;
        searchingMatchFragment.retryButton.setVisibility(View.GONE);
        searchingMatchFragment.label.setText(R.string.searching_for_match);
        searchingMatchFragment.marker.startAnimation(searchingMatchFragment.riseAnimation);
        searchingMatchFragment.loadMatches();
    }
}

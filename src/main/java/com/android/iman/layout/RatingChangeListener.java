/*
 * Reacts to a new rating by showing the vote label and moving on to the next account.
 */
package com.android.iman.layout;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

	final RateFragment fragment;
	final TextView label;
	
	RatingChangeListener(RateFragment fragment, TextView label) {
		this.fragment = fragment;
		this.label = label;
	}
	
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// Zero ratings are skipped, which covers the reset to 0 in showNextAccount.
		if(rating > 0) {
        	fragment.ratingLabel.setVisibility(View.VISIBLE);
        	// The star rating is doubled to a ten-point vote; for example, 3.5 stars shows Tu
        	// voto: 7.0.
        	label.setText("Tu voto: " + (ratingBar.getRating() * 2));
        	fragment.showNextAccount();
		}
	}
}

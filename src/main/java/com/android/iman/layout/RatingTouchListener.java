/*
 * Updates the vote label on each touch of the rating bar, using the rating the bar holds at that
 * moment.
 */
package com.android.iman.layout;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class RatingTouchListener implements View.OnTouchListener {
	
	final RateFragment fragment;
	final TextView label;
	
	RatingTouchListener(RateFragment fragment, TextView label) {
		this.fragment = fragment;
		this.label = label;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // When the rating is zero, the label is hidden and its text emptied.
        if(fragment.ratingBar.getRating() > 0) {
        	fragment.ratingLabel.setVisibility(View.VISIBLE);
        	label.setText("Tu voto: " + (fragment.ratingBar.getRating() * 2));
        } else {
        	fragment.ratingLabel.setVisibility(View.INVISIBLE);
        	label.setText("");
        }
		// Returning false leaves the event for the RatingBar itself, so the touch still changes
		// the rating.
		return false;
	}
}

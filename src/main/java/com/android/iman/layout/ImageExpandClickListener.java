/*
 * On a tap, moves RankFragment's expanded card to the position and scale given at construction
 * while fading the list back in from 0.2 to full opacity. ExpandAnimatorListener hides the card
 * once the animation stops.
 */
package com.android.iman.layout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

class ImageExpandClickListener implements View.OnClickListener {

	/**
	 * The target rectangle and scale are fixed when the listener is built, so every tap animates
	 * to the same place.
	 */
	final Rect rect;
	final float scale;
	final RankFragment fragment;
	
	ImageExpandClickListener(RankFragment fragment, Rect rect, float scale) {
		this.fragment = fragment;
		this.rect = rect;
		this.scale = scale;
	}
	
	@Override
	public void onClick(View v) {
		if (fragment.runningAnimator != null) {
			// Cancelling runs the old listener, which clears runningAnimator before the new set is
			// recorded below, so the new value is not wiped.
			fragment.runningAnimator.cancel();
		}
		AnimatorSet set = new AnimatorSet();
		// Each single-value ObjectAnimator starts from the card's current X, Y or scale.
		set.play(ObjectAnimator.ofFloat(fragment.expandedCard, View.X, rect.left))
			.with(ObjectAnimator.ofFloat(fragment.recyclerView, "alpha", 0.2f, 1))
			.with(ObjectAnimator.ofFloat(fragment.expandedCard, View.Y, rect.top))
			.with(ObjectAnimator.ofFloat(fragment.expandedCard, View.SCALE_X, scale))
			.with(ObjectAnimator.ofFloat(fragment.expandedCard, View.SCALE_Y, scale));
		set.setDuration(fragment.shortAnimTime);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new ExpandAnimatorListener(this));
		set.start();
		fragment.runningAnimator = set;
	}
}

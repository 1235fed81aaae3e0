/*
 * Restores the rank list after the card animation from ImageExpandClickListener stops, whether it
 * ends or is cancelled. It sets the list back to full opacity, hides the expanded card and records
 * that no animator is running.
 */
package com.android.iman.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ExpandAnimatorListener extends AnimatorListenerAdapter {

	final ImageExpandClickListener owner;
	
	ExpandAnimatorListener(ImageExpandClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		owner.fragment.recyclerView.setAlpha(1f);
		owner.fragment.expandedCard.setVisibility(View.GONE);
		// Clearing the field means the next click finds nothing to cancel. A cancel can also
		// trigger the end callback, so this reset must be harmless when it runs twice.
		owner.fragment.runningAnimator = null;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		owner.fragment.recyclerView.setAlpha(1f);
		owner.fragment.expandedCard.setVisibility(View.GONE);
		owner.fragment.runningAnimator = null;
	}

}

package com.android.iman.layout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Collapses the expanded card back into the rectangle it grew from, scaling it down while the list
 * fades back in.
 */
class ImageExpandClickListener implements View.OnClickListener {

	final Rect rect;
	final float scale;
	final RankFragment holder;
	
	ImageExpandClickListener(RankFragment holder, Rect rect, float scale) {
		this.holder = holder;
		this.rect = rect;
		this.scale = scale;
	}
	
	@Override
	public void onClick(View v) {
		// Only one expand or collapse animation may run at a time; cancelling the old one fires
		// its cancel callback before this set starts.
		if (holder.runningAnimator != null) {
			holder.runningAnimator.cancel();
		}
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(holder.expandedCard, View.X, rect.left))
			.with(ObjectAnimator.ofFloat(holder.recyclerView, "alpha", 0.2f, 1))
			.with(ObjectAnimator.ofFloat(holder.expandedCard, View.Y, rect.top))
			.with(ObjectAnimator.ofFloat(holder.expandedCard, View.SCALE_X, scale))
			.with(ObjectAnimator.ofFloat(holder.expandedCard, View.SCALE_Y, scale));
		set.setDuration(holder.shortAnimTime);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new ExpandAnimatorListener(this));
		set.start();
		// Stored so a later click can cancel it; the listener clears it when the set ends.
		holder.runningAnimator = set;
	}
}

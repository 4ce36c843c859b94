/*
 * Deferred form of TabGroup's indicator slide. TabGroup posts it when it has no width yet. It then
 * slides the shared indicator from the group's stored indicatorLeft to the left edge of the view
 * with the id it was given, and stores that edge back.
 */
package com.torvizo.squaredance.view;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

class IndicatorAnimator implements Runnable {
	final TabGroup tabGroup;
	final int position;

	IndicatorAnimator(TabGroup tabGroup, int position) {
		this.tabGroup = tabGroup;
		this.position = position;
	}

	@Override
	public void run() {
		View v = tabGroup.findViewById(position);
		TranslateAnimation animation = new TranslateAnimation(
				tabGroup.indicatorLeft, v.getLeft(), 0, 0);
		tabGroup.indicatorLeft  = v.getLeft();
		// Fill-after holds the indicator at the end position once the 100 ms animation ends, so it
		// stays under the checked tab.
		animation.setFillAfter(true);
		animation.setDuration(100);
		animation.setInterpolator(new DecelerateInterpolator());
		tabGroup.tabIndicator.clearAnimation();
		tabGroup.tabIndicator.startAnimation(animation);

	}
}

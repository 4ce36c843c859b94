package com.torvizo.squaredance.view;

import android.view.View;

/**
 * Clicking a tab moves the strip's pager to that tab's fixed position.
 */
class TabClickListener implements View.OnClickListener {
	final PagerSlidingTabStrip strip;
	final int position;

	TabClickListener(PagerSlidingTabStrip stripin, final int positionin) {
		strip = stripin;
		position = positionin;
	}

	@Override
	public void onClick(View v) {
		strip.pager.setCurrentItem(position);
	}
}

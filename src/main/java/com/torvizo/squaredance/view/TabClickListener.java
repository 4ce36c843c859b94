/*
 * Click handler for one tab of PagerSlidingTabStrip: it moves the strip's pager to the tab's
 * position, which is fixed at construction.
 */
package com.torvizo.squaredance.view;

import android.view.View;

class TabClickListener implements View.OnClickListener {
	final PagerSlidingTabStrip strip;
	final int position;

	TabClickListener(PagerSlidingTabStrip strip, final int position) {
		this.strip = strip;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		strip.pager.setCurrentItem(position);
	}
}

/*
 * Sizes TabGroup's indicator to one tab's share of the group width. TabGroup posts it after each
 * added tab so it runs once the group has a width. With no indicator set it does nothing.
 */
package com.torvizo.squaredance.view;

import android.view.ViewGroup;

class IndicatorWidthUpdater implements Runnable {
	final TabGroup tabGroup;

	IndicatorWidthUpdater(TabGroup tabGroup) {
		this.tabGroup = tabGroup;
	}

	@Override
	public void run() {
		if (tabGroup.tabIndicator != null) {
			ViewGroup.LayoutParams p = tabGroup.tabIndicator
					.getLayoutParams();
			p.width = tabGroup.getWidth() / tabGroup.getChildCount();
			tabGroup.tabIndicator.setLayoutParams(p);
		}
	}

}

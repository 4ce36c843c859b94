/*
 * Horizontal RadioGroup of equal-width tabs with an optional sliding indicator view. It listens to
 * its own checked changes and keeps the caller's listener apart. Each check reports the tab's
 * index, recolours the tab backgrounds when colours are set, then slides the indicator to the
 * checked tab. IndicatorWidthUpdater, posted after each addTab, sets the indicator's width.
 * indicatorLeft records where the last slide ended and is shared with IndicatorAnimator.
 */
package com.torvizo.squaredance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RadioGroup;

public class TabGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

	View tabIndicator;
	Runnable indicatorUpdater = new IndicatorWidthUpdater(this);
	/**
	 * Start x of the next slide, updated after each one; it begins at 0.
	 */
	int indicatorLeft = 0;
	RadioGroup.OnCheckedChangeListener checkedListener;
	private int checkedColor;
	private int uncheckedColor = -1;

	public TabGroup(Context context) {
		super(context);
		init();
	}

	public TabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		// Calls super because this class's own setOnCheckedChangeListener only stores the caller's
		// listener.
		super.setOnCheckedChangeListener(this);
	}

	public void addTab(TabButton tabButton) {
		// Width 0 with weight 1 splits the row equally among all tabs.
		super.addView(tabButton, -1,
				new RadioGroup.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		// Removing before posting keeps only one pending width update when several tabs are added
		// in a row.
		removeCallbacks(indicatorUpdater);
		post(indicatorUpdater);
	}

	public void setTabIndicator(View v) {
		tabIndicator = v;
	}

	/**
	 * An index at or past the child count is ignored.
	 */
	public void selectTab(int postion) {
		if (postion < getChildCount()) {
			check(getChildAt(postion).getId());
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedListener != null) {
			View v = findViewById(checkedId);
			// The caller's listener receives the tab's index, not its view id, as the second
			// argument.
			checkedListener.onCheckedChanged(group, indexOfChild(v));
			// uncheckedColor starts at -1, so recolouring stays off until setUnCheckColor is
			// called.
			if (uncheckedColor != -1 && checkedColor != -1) {
				for (int i = 0; i < group.getChildCount(); i++) {
					group.getChildAt(i).setBackgroundColor(uncheckedColor);
				}
				v.setBackgroundColor(checkedColor);
			}
		}
		if (tabIndicator != null) {
			// Before the first layout the tab's left edge is not yet known, so the slide is posted
			// to run after layout.
			if (getWidth() == 0) {
				post(new IndicatorAnimator(this, checkedId));
			} else {
				View v = findViewById(checkedId);
				TranslateAnimation animation = new TranslateAnimation(
						indicatorLeft, v.getLeft(), 0, 0);
				indicatorLeft = v.getLeft();
				animation.setFillAfter(true);
				animation.setDuration(100);
				animation.setInterpolator(new DecelerateInterpolator());
				tabIndicator.clearAnimation();
				tabIndicator.startAnimation(animation);

			}

		}
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		checkedListener = listener;
	}

	public void setOncheckedColor(int color) {
		checkedColor = color;
	}

	public void setUnCheckColor(int color) {
		uncheckedColor = color;
	}

}

/*
 * Relays every pager event to the single listener set through setOnPageChangeListener, and marks
 * the tab on onPageSelected first. setViewPager rebuilds all tabs from the adapter's current
 * count, so it needs the adapter already set and must be called again when the page count changes.
 */
package com.torvizo.squaredance.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvizo.squaredance.R;

/**
 * One tab per page of a ViewPager, labelled by its adapter; a tap on a tab moves the pager and the
 * selected page's tab is marked.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Implemented by the pager's adapter to label each tab.
     */
    public interface TabLabelProvider {
        /**
         * The label is turned into text with String.valueOf, so a null label shows as "null".
         */
        Object getTabLabel(int position);
    }

    ViewPager pager;
    private LinearLayout tabsContainer;
    /**
     * Only one relay target is kept; setting another replaces it.
     */
    private ViewPager.OnPageChangeListener pageListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport stretches the tab row to at least the strip's width, so the equal weights
        // below split the width when the tabs are few.
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        // Clearing first makes a repeated call rebuild the tabs rather than append them.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            // The adapter must implement TabLabelProvider, or this cast throws ClassCastException.
            tab.setText(String.valueOf(((TabLabelProvider) adapter).getTabLabel(i)));
            tab.setGravity(Gravity.CENTER);
            // Each tab's listener is built with its own index, so a tap knows which page to show.
            tab.setOnClickListener(new TabClickListener(this, i));
            // A width of 0 with weight 1 gives every tab an equal share of the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // The current page is marked here because no onPageSelected arrives for the page already
        // showing.
        markSelected(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    private void markSelected(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
            // The selected tab gets the pressed colour and every other tab the plain one, so
            // exactly one tab stands out.
            tabsContainer.getChildAt(i).setBackgroundResource(i == position ? R.color.background_tab_pressed : R.color.background_tab);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With no listener set, pager events only update the tabs.
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        markSelected(position);
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }
}

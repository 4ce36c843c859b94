/*
 * Shows downloaded and in-progress videos on two swipeable tabs, and gives the action bar a button
 * that shows or hides the delete controls on the current tab's list. onCreate fills titles before
 * it attaches the adapter, because the page count is read from titles. The adapter's constructor
 * fills the activity's fragments list, and onClick and onPageSelected later read it by index 0 and
 * 1. Changing page hides the delete controls on both lists and resets the button text. The
 * download manager runs only between onResume and onPause.
 */
package com.torvizo.squaredance.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.adapter.DownloadedVideoAdapter;
import com.torvizo.squaredance.adapter.DownloadingVideoAdapter;
import com.torvizo.squaredance.downloadvideo.VideoDownloadManager;
import com.torvizo.squaredance.home.DownloadedFragment;
import com.torvizo.squaredance.home.DownloadingFragment;
import com.torvizo.squaredance.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class MyDownloadActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    /**
     * Tab labels; their count is the pager's page count, so this must be set before the adapter is
     * attached.
     */
    private String[] titles;
    /**
     * Holds the downloaded list at index 0 and the downloading list at index 1; the casts in
     * onClick and onPageSelected depend on this order.
     */
    private ArrayList<Fragment> fragments;

    /**
     * Serves the two fixed fragments to the pager and their labels to the tab strip.
     */
    private class DownloadPagerAdapter extends FragmentPagerAdapter implements
            PagerSlidingTabStrip.TabLabelProvider {

        public DownloadPagerAdapter(FragmentManager fm) {
            super(fm);
            // Each new adapter builds a new list and replaces the activity's field, so the
            // activity reads the fragments of the adapter made last.
            fragments = new ArrayList<>();
            fragments.add(DownloadedFragment.newInstance());
            fragments.add(DownloadingFragment.newInstance());
        }

        @Override
        public int getCount() {
            // With two titles and two fragments, both index ranges match; a third title without a
            // third fragment would make getItem fail on position 2.
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments != null) {
                return fragments.get(position);
            } else {
                return null;
            }
        }

        @Override
        public Object getTabLabel(int position) {
            return titles[position];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setTitle(getString(R.string.my_download));
        setFunctionText(getString(R.string.activity_download_edit));
        setFunctionClickListener(this);
        setContentView(R.layout.activity_my_download);
        viewPager = (ViewPager) findViewById(R.id.activity_my_download_viewpager);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.activity_my_download_tab);
        // setAdapter below asks for getCount, which reads titles, so this has to run first.
        titles = new String[] {
                getString(R.string.activity_downloaded),
                getString(R.string.activity_downloading)
        };

        DownloadPagerAdapter adapter = new DownloadPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        // Page changes reach the activity through the tab strip's listener, not through the
        // ViewPager directly.
        tabStrip.setOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Started here and stopped in onPause, so the manager is only tied to this activity while
        // it is in the foreground.
        VideoDownloadManager.getInstance().start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        VideoDownloadManager.getInstance().stop(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.action_bar_function:
                // The button flips the current tab's delete controls. For example, on tab 0 with
                // them GONE, a press shows them and the label becomes "done"; a second press hides
                // them and restores "edit".
                if (fragments != null && fragments.size() > 0) {
                    if (viewPager.getCurrentItem() == 0) {
                        DownloadedVideoAdapter adapter = ((DownloadedFragment)fragments.get(0)).getAdapter();
                        // The fragment may not have created its adapter yet, and then the press
                        // does nothing.
                        if (adapter != null) {
                            if (adapter.getDeleteVisibility() == View.GONE) {
                                adapter.setDeleteVisibility(View.VISIBLE);
                                setFunctionText(getString(R.string.activity_download_edit_done));
                            } else {
                                adapter.setDeleteVisibility(View.GONE);
                                setFunctionText(getString(R.string.activity_download_edit));
                            }
                        }
                    } else if (viewPager.getCurrentItem() == 1) {
                        DownloadingVideoAdapter adapter = ((DownloadingFragment)fragments.get(1)).getAdapter();
                        if (adapter != null) {
                            if (adapter.getDeleteButtonVisibility() == View.GONE) {
                                adapter.setDeleteButtonVisibility(View.VISIBLE);
                                setFunctionText(getString(R.string.activity_download_edit_done));
                            } else {
                                adapter.setDeleteButtonVisibility(View.GONE);
                                setFunctionText(getString(R.string.activity_download_edit));
                            }
                        }
                    }
                }

                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Any page change leaves edit mode, so the label goes back to "edit" no matter which tab
        // was being edited.
        setFunctionText(getString(R.string.activity_download_edit));
        // Both indices are read below, so at least two fragments are needed.
        if (fragments != null && fragments.size() > 1) {
            DownloadedVideoAdapter adapter_first = ((DownloadedFragment)fragments.get(0)).getAdapter();
            if (adapter_first != null) {
                adapter_first.setDeleteVisibility(View.GONE);
            }

            DownloadingVideoAdapter adapter_second = ((DownloadingFragment)fragments.get(1)).getAdapter();
            if (adapter_second != null) {
                adapter_second.setDeleteButtonVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

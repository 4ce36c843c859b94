/*
 * Hosts three home tabs (recommend, find and my) as fragments in a ViewPager that a TabGroup
 * switches, with one custom action bar shared among them. A tab change sets the action bar texts
 * from the selected BaseFragment, logs an analytics event and moves the pager. Taps on the action
 * bar buttons go to the fragment on the current page. Creation checks for updates on eligible
 * channels and enables push, each resume posts a subscription album list request, and
 * onActivityResult passes sign-in results on to the social share service.
 */
package com.torvizo.squaredance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.home.MyFragment;
import com.torvizo.squaredance.home.RecmdFragment;
import com.torvizo.squaredance.home.SearchFragment;
import com.torvizo.squaredance.util.DisplayUtils;
import com.torvizo.squaredance.util.UmengConfig;
import com.torvizo.squaredance.view.TabButton;
import com.torvizo.squaredance.view.TabGroup;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AppConstants {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // custom action bar view
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar2);
        getSupportActionBar().setElevation(0.0F);
        // These lookups work before setContentView because the views belong to the action bar's
        // custom layout set just above.
        leftButton = (TextView) findViewById(R.id.action_bar_left_btn);
        rightButton = (TextView) findViewById(R.id.action_bar_right_btn);
        titleView = (TextView) findViewById(R.id.action_bar2_title);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        String channel = getIntent().getStringExtra("channel");

        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_main);
        checkUpdate(channel);
        initTabs();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-arming on every resume lets the quit toast show again after returning, provided more
        // than 5 seconds have passed since the last one.
        backPressArmed = true;
        resumed = true;
        MobclickAgent.onResume(this);
        // Posted on every resume, not only the first, with a fresh MainResponseHandler each time.
        VideoApi.getInstance().postAlbumList(this, AppConfig.subscribeUrl, new MainResponseHandler(this));
    }


    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        MobclickAgent.onPause(this);
    }

    /**
     * Its config supplies the SSO handlers that onActivityResult looks up.
     */
    final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");

    private ArrayList<BaseFragment> fragments;

    private TextView leftButton, rightButton;
    private TextView titleView;
    private ViewPager viewPager;
    private String[] tabTitles;
    ImageView updateIcon;
    boolean hasSubscriptionUpdate;

    private boolean resumed;

    /**
     * Each argument is a string resource id, or -1 to hide that view. All three views are made
     * visible first, so a view hidden by an earlier call comes back; for example (title, -1,
     * right) hides only the left button. Nothing happens until all three views have been found.
     */
    public void setActionBarTexts(int title, int leftText, int rightText) {
        if (leftButton != null && rightButton != null && titleView != null) {
            leftButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            if (leftText == -1)
                leftButton.setVisibility(View.GONE);
            else
                leftButton.setText(getString(leftText));
            if (rightText == -1)
                rightButton.setVisibility(View.GONE);
            else
                rightButton.setText(getString(rightText));
            if (title == -1)
                titleView.setVisibility(View.GONE);
            else
                titleView.setText(getString(title));
        }
    }


    /**
     * While armed and more than 5000 ms after the last toast, a back press only shows the quit
     * toast and disarms; while disarmed, any press goes to the default back handling. For example,
     * with a toast at 10 s, leaving and returning at 12 s, then pressing at 13 s, the press goes
     * straight to the default handling because only 3 s have passed.
     */
    private boolean backPressArmed = true;
    private long lastBackPressTime;

    @Override
    public void onBackPressed() {
        if (backPressArmed && System.currentTimeMillis() - lastBackPressTime > 5000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.quit), Toast.LENGTH_SHORT).show();
            backPressArmed = false;
        } else {
            super.onBackPressed();
        }
    }

    private void initTabs() {
        // The list order must match tabTitles and tabIcons, since a fragment's index is its tab
        // position.
        fragments = new ArrayList<BaseFragment>();
        fragments.add(RecmdFragment.newInstance());
        fragments.add(SearchFragment.newInstance());
        fragments.add(MyFragment.newInstance());

        viewPager = (ViewPager) findViewById(R.id.activity_main_viewpager);
        TabGroup group = (TabGroup) findViewById(R.id.activity_main_tabs);
        // Constructing the adapter fills tabTitles, which getCount, createTabView and
        // onCheckedChanged read, so it has to come before the tab loop and the listener.
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            group.addTab(pagerAdapter.createTabView(i));
        }
        group.setOnCheckedChangeListener(this);
        group.setUnCheckColor(getResources().getColor(R.color.background_tab));
        group.setOncheckedColor(getResources().getColor(R.color.background_tab_pressed));
        if(group.getChildCount() > 0){
            ((TabButton)group.getChildAt(0)).setChecked(true);
        }
        updateIcon = (ImageView)findViewById(R.id.activity_my_update);
        updateIcon.setVisibility(View.GONE);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (fragments != null && fragments.size() > checkedId) {
            BaseFragment fragment = fragments.get(checkedId);
            if (fragment != null) {
                setActionBarTexts(fragment.getTitle(), fragment.getLeftBtnTxt(), fragment.getRightBtnTxt());
            }
        }
        if(tabTitles.length > checkedId){
            MobclickAgent.onEvent(this, "tab_checked",tabTitles[checkedId]);
        }
        if (viewPager != null) {
            // Passing false switches the page without the smooth-scroll animation.
            viewPager.setCurrentItem(checkedId, false);
        }
    }

    /**
     * Returns the fragments already built in initTabs instead of creating new ones; its count
     * follows tabTitles, which gives three pages.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Integer> tabIcons = new ArrayList<Integer>();

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
            tabTitles = new String[]{getString(R.string.tab_recmd), getString(R.string.tab_find), getString(R.string.tab_my)};
            tabIcons.add(R.drawable.xml_tab_recmd);
            tabIcons.add(R.drawable.xml_tab_find);
            tabIcons.add(R.drawable.xml_tab_my);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments != null ? fragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        /**
         * Builds one tab with its title, a 10 sp label, a top icon from tabIcons and 4 dp of top
         * padding converted to pixels.
         */
        public TabButton createTabView(int position) {
            TabButton tabButton = new TabButton(MainActivity.this);
            tabButton.setText(tabTitles[position]);
            tabButton.setTextSize(10);
            tabButton.setTextColor(getResources().getColorStateList(R.color.tab_text_color));
            tabButton.setPadding(0, DisplayUtils.dipToPx(MainActivity.this, 4), 0, 0);
            tabButton.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons.get(position), 0, 0);
            return tabButton;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_left_btn:
            case R.id.action_bar_right_btn:
                if (fragments != null && viewPager != null) {
                    // The fragment on the current page decides what each button does.
                    BaseFragment fragment = fragments.get(viewPager.getCurrentItem());
                    fragment.onClick(v);
                }
                break;
        }
    }

    private void checkUpdate(String channel) {
        MobclickAgent.setDebugMode(true);
        MobclickAgent.updateOnlineConfig(this);
        // The update check runs only for channels that UmengConfig accepts, while push is enabled
        // for every channel.
        if (UmengConfig.isUpdateChannel(channel, this)) {
            UmengUpdateAgent.silentUpdate(this); //自动更新 update agent call
            UmengUpdateAgent.update(this);
        }
        PushAgent.getInstance(this).enable();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null handler means the request code belongs to no SSO sign-in, so nothing is
        // forwarded.
        UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null)
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

}

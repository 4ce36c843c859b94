/*
 * Shows the splash screen. It reads the distribution channel and passes it to the analytics,
 * update and push agents, loads the app config, and adds a home-screen shortcut on first launch.
 * It then hands the channel to a handler that gets a message after 3000 ms. The back key is
 * ignored, so the splash cannot be closed early.
 */
package com.torvizo.squaredance.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.torvizo.prefs.ChannelHelper;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.util.AppUtils;

public class ShowActivity extends Activity implements AppConstants {

    public static final int SPLASH_MSG_WHAT = 0;
    public static final int SPLASH_DELAY_MS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();

        String channel = ChannelHelper.getChannel(this);
        AnalyticsConfig.setChannel(channel);
        UmengUpdateAgent.setChannel(channel);
        PushAgent.getInstance(this).setMessageChannel(channel);

        setContentView(R.layout.activity_show);
        new AppConfig().loadConfig(this);

        // The "isfirstlaunce" flag reads true until markFirstLaunchDone stores false, so the
        // shortcut is added once for as long as the preferences last.
        SharedPreferences prefs = getSharedPreferences("preference", MODE_PRIVATE);
        if (isFirstLaunch(prefs)) {
            AppUtils.addShortcut(this, R.string.app_name, R.drawable.icon);
            markFirstLaunchDone(prefs);
        }

        // The handler receives SPLASH_MSG_WHAT once the delay has passed.
        new ShowActivityHandler(this, channel).sendEmptyMessageDelayed(ShowActivity.SPLASH_MSG_WHAT, ShowActivity.SPLASH_DELAY_MS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void markFirstLaunchDone(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isfirstlaunce", false);
        editor.apply();
    }

    private boolean isFirstLaunch(SharedPreferences prefs) {
        return prefs.getBoolean("isfirstlaunce", true);
    }

    /**
     * An empty body keeps the back key from closing the splash.
     */
    @Override
    public void onBackPressed() {
    }
}

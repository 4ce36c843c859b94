/*
 * Cold-starts the app through its launcher intent and checks the splash screen ShowActivity. It
 * must load the config, store the channel and broadcast an install-shortcut once. After a
 * three-second delay it must start MainActivity with the channel and finish itself.
 */
package com.torvizo.squaredance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.prefs.ChannelHelper;
import com.torvizo.prefs.Prefs;
import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.WkApplication;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.util.VideoRepository;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTestBase {

    /**
     * Counts the install-shortcut broadcasts the application has sent so far.
     */
    private long shortcuts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    @Test
    public void launcherLoadsConfigAddsShortcutOnceAndOpensMainAfterSplash() {
        // Application setup must be done before any activity runs: the request queue, the image
        // loader and an empty history.
        assertNotNull(WkApplication.getRequestQueue(app));
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(VideoRepository.getHistory(0, 10).isEmpty());
        // Cleared so the wait below can only pass once this launch has fetched the config.
        AppConfig.indexUrl = null;

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ShowActivity show = launch(ShowActivity.class, launch).get();
        waitUntil(() -> AppConfig.indexUrl != null);
        assertEquals("official", Prefs.getString(app, Prefs.CHANNEL_KEY));
        assertEquals(1, shortcuts());
        // Nothing starts before the splash delay has run out.
        assertNull(shadowOf(show).getNextStartedActivity());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent main = shadowOf(show).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(ChannelHelper.getChannel(app), main.getStringExtra("channel"));
        assertTrue(show.isFinishing());

        // A second launch must not broadcast another shortcut.
        launch(ShowActivity.class, launch);
        assertEquals(1, shortcuts());
    }
}

/*
 * Shared Robolectric setup. It starts a static stub server once per JVM and, for each test, binds
 * the download service by hand, clears the HTTP cache index and loads the app config once. Helpers
 * pump the main looper, because replies posted there run only when the test idles it, and they
 * also build activities and small local HTTP servers.
 */
package com.torvizo.squaredance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torvizo.http.WKHttpClient;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.downloadvideo.DownloadTestSupport;
import com.torvizo.squaredance.downloadvideo.DownloadVideoService;

import catalogue.CatalogueServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric against the catalogue server from stubs/, started once and set as
 * the app's config address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static and kept across test classes: the null check in startServer starts it at most once
     * per JVM, and nothing here stops it.
     */
    protected static CatalogueServer server;

    protected WkApplication app;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            // Port 0 lets the system choose a free port.
            server = CatalogueServer.start(0, new File("stubs/data"));
            // Set before any test loads the config, so the config request in loadConfig goes to
            // this server.
            System.setProperty("squaredance.configUrl", server.configUrl());
        }
    }

    @Before
    public void loadConfig() {
        app = (WkApplication) RuntimeEnvironment.getApplication();
        // Robolectric runs no service by itself: start the download service and hand its binder to
        // bindService, as the system would. The manager singleton outlives each test's application.
        DownloadVideoService service = Robolectric.buildService(DownloadVideoService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadVideoService.class),
                service.onBind(new Intent(app, DownloadVideoService.class)));
        DownloadTestSupport.unbind();
        // The HTTP client outlives each test's application; its cache index must not point at the
        // files of an earlier test.
        WKHttpClient.getInstance().clearCache();
        // AppConfig's fields are static, so only the first test to run fetches the config and
        // later tests reuse it.
        if (AppConfig.indexUrl == null) {
            new AppConfig().loadConfig(app);
            // Blocks for up to 10 s until the config reply has set the addresses.
            waitUntil(() -> AppConfig.indexUrl != null);
        }
    }

    /**
     * Lets replies still on their way reach this test's looper, so that none lands in the next
     * test.
     */
    @After
    public void settle() throws InterruptedException {
        // Fifteen rounds of idle and a 20 ms sleep give late replies about 300 ms to arrive.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper, and waits for background work, until the condition holds (10 s at most).
     */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idled before each check, so callbacks that background threads queued run on the test
            // thread first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that turns true on the
            // last pass still succeeds.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A one-path HTTP server on this machine answering 200 with the body the function gives for a
     * request body; other paths answer 404.
     */
    protected static HttpServer answer(String path, java.util.function.UnaryOperator<String> reply) throws IOException {
        // Bound to the loopback address on port 0; callers read the chosen port back through
        // getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // createContext matches by path prefix, so a context of "/" answers every path.
        http.createContext(path, exchange -> {
            byte[] body = reply.apply(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            // Always 200, with the exact body length declared before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return http;
    }

    /** Shows the banner at the position on the Recommend tab's pager and taps its picture. */
    protected static void clickBanner(ViewPager banners, int position) {
        // Passing false skips the smooth scroll, so the page is in place at once.
        banners.setCurrentItem(position, false);
        // Pages are found through the tag on their picture, because the pager's child order need
        // not follow page positions.
        for (int i = 0; i < banners.getChildCount(); i++) {
            View picture = banners.getChildAt(i).findViewById(R.id.layout_ad_pic);
            // Integer.valueOf(...).equals returns false for a null or non-Integer tag instead of
            // failing on a cast.
            if (Integer.valueOf(position).equals(picture.getTag())) {
                picture.performClick();
                return;
            }
        }
        throw new AssertionError("no page for banner " + position);
    }

    /** The text of the TextView under the id in the view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        // setup runs the activity through create, start, resume and visible before returning it.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // Returns the controller, so a test can drive later lifecycle steps itself.
        return Robolectric.buildActivity(type, intent).setup();
    }
}

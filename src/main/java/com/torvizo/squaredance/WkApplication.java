package com.torvizo.squaredance;

import android.content.Context;

import com.c.a.b.c.b;
import com.c.a.b.d.a;
import com.d.g;
import com.e.a.h;
import com.e.a.j;
import com.torvizo.http.DiskCache;
import com.torvizo.http.WKHttpClient;
import com.torvizo.squaredance.util.StorageHelper;

import java.io.File;

/**
 * Application subclass that sets up shared services once per process; getInstance returns null
 * until onCreate has run.
 */
public class WkApplication extends g implements AppConstants {

    private j requestQueue;
    private static WkApplication instance;
    public StorageHelper fileManager;

    @Override
    public void onCreate() {
        super.onCreate();
        requestQueue = h.a(this);
        // The static instance is set only here, so code running before onCreate gets null from
        // getInstance.
        instance = this;
        fileManager = new StorageHelper(getApplicationContext());
        // refresh runs before getCacheDirectory, so the cache directory comes from the refreshed
        // storage state.
        fileManager.refresh();
        // This one directory backs both the HTTP DiskCache and the configuration built below.
        File cacheFile = fileManager.getCacheDirectory();
        DiskCache diskCache = new DiskCache(cacheFile);
        WKHttpClient.getInstance().init(diskCache);
        // The channel constant doubles as the HTTP user agent.
        WKHttpClient.getInstance().setUserAgent(APP_CHANNEL);
        com.c.a.b.c_2 displayOptions = new com.c.a.b.c_2.a().d(true).b(true)
                .a(new b(200, true, false, false)).a(true).d();
        com.c.a.b.e_2 config =
                new com.c.a.b.e_2.a(getApplicationContext()).a(3).b(3)
                        .a().a(new com.c.a.a.a.b.c()).a(com.c.a.b.a.g.LIFO).a(new a(this, 5000, 30000))
                        .a(new com.c.a.a.b.a.c(1048576)).c(1048576).
                        a(new com.c.a.a.a.a.c(cacheFile)).a(displayOptions).c();
        com.c.a.b.d_2.a().a(config);
    }

    /**
     * The cast requires the application context to be a WkApplication; any other Application class
     * throws ClassCastException.
     */
    public static j getRequestQueue(Context context) {
        WkApplication instance = (WkApplication) context.getApplicationContext();
        return instance.requestQueue;
    }

    public static WkApplication getInstance() {
        return instance;
    }

}

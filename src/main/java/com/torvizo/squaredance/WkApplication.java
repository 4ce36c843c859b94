/*
 * Application class that sets up process-wide services once at startup: a Volley request queue,
 * the storage helper, the project HTTP client with a disk cache, and the universal image loader.
 * fileManager is refreshed before its cache directory is read. That one directory backs both the
 * HTTP disk cache and the image loader's unlimited disk cache. getRequestQueue reaches the queue
 * through any context's application context. getInstance returns the instance stored in onCreate
 * and is null before onCreate runs.
 */
package com.torvizo.squaredance;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.orm.SugarApp;
import com.torvizo.http.DiskCache;
import com.torvizo.http.WKHttpClient;
import com.torvizo.squaredance.util.StorageHelper;

import java.io.File;

public class WkApplication extends SugarApp implements AppConstants {

    private RequestQueue requestQueue;
    private static WkApplication instance;
    public StorageHelper fileManager;

    @Override
    public void onCreate() {
        super.onCreate();
        requestQueue = Volley.newRequestQueue(this);
        instance = this;
        fileManager = new StorageHelper(getApplicationContext());
        // This refresh runs before getCacheDirectory below, and both caches depend on that
        // directory.
        fileManager.refresh();
        File cacheFile = fileManager.getCacheDirectory();
        DiskCache diskCache = new DiskCache(cacheFile);
        WKHttpClient.getInstance().init(diskCache);
        WKHttpClient.getInstance().setUserAgent(APP_CHANNEL);
        // Defaults for every displayImage call that passes no options of its own: EXIF-aware
        // rotation, in-memory caching, a 200 ms fade-in used only for images loaded from the
        // network, and the view reset before each load.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().considerExifParams(true).cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(200, true, false, false)).resetViewBeforeLoading(true).build();
        // Three loader threads below normal priority, the newest request served first (LIFO), a 5
        // s connect timeout and a 30 s read timeout, and a 1048576-byte memory cache that keeps
        // one size per image.
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(3).threadPriority(3)
                        .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).imageDownloader(new BaseImageDownloader(this, 5000, 30000))
                        .memoryCache(new LruMemoryCache(1048576)).memoryCacheSize(1048576).
                        diskCache(new UnlimitedDiskCache(cacheFile)).defaultDisplayImageOptions(displayOptions).build();
        ImageLoader.getInstance().init(config);
    }

    public static RequestQueue getRequestQueue(Context context) {
        // Throws ClassCastException if the application object is not a WkApplication.
        return ((WkApplication) context.getApplicationContext()).requestQueue;
    }

    public static WkApplication getInstance() {
        return instance;
    }

}

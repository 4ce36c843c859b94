/*
 * Static helpers for image-loader options, activity launches and small intent and list lookups.
 * The launch helpers build an explicit Intent for the given class and add the extras their names
 * list. They return without launching when the context or class is null. startPlayer also records
 * the video in history and writes the extras that PlayerActivity.onCreate reads back.
 */
package com.torvizo.squaredance.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.player.PlayerActivity;

import java.util.List;

public class AppUtils implements AppConstants {

    public final static int GRID_COLUMNS = 3;

    /**
     * This differs from buildUncachedOptions only in the cacheInMemory call: true here, false
     * there.
     */
    public static DisplayImageOptions buildCachedOptions(int loading) {
        // One drawable serves as the loading, empty-URI and failure image. Images are cached on
        // disk and decoded as ARGB_8888, which takes 4 bytes per pixel.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loading)
                .showImageForEmptyUri(loading)
                .showImageOnFail(loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * Cached on disk but not in memory, so repeated displays read from disk again instead of
     * keeping bitmaps in memory.
     */
    public static DisplayImageOptions buildUncachedOptions(int loading) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loading)
                .showImageForEmptyUri(loading)
                .showImageOnFail(loading)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * Shows the image whose URI is the assets_pic_url string resource through the shared
     * ImageLoader, which must already be initialized.
     */
    public static void loadAssetsPic(Context c, ImageView imageView) {
        ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage(c.getString(R.string.assets_pic_url), imageView);
    }

    public static void startActivity(Context c, Class clz) {
        if (c == null || clz == null) {
            return;
        }
        Intent intent = new Intent(c, clz);
        c.startActivity(intent);
    }

    /**
     * Same extras as startWithUrlTitleIndex plus an int "update" extra.
     */
    public static void startWithUrlTitleIndexUpdate(Context c, Class clz, String url, String title, int update, int index) {
        if (c == null || clz == null) {
            return;
        }
        Intent intent = new Intent(c, clz);
        intent.putExtra("api_url", url);
        intent.putExtra("title", title);
        intent.putExtra("index", index);
        intent.putExtra("update", update);
        c.startActivity(intent);
    }

    public static void startWithUrlAndTitle(Context context, Class clz, String url, String title) {
        if (context == null || clz == null) {
            return;
        }
        Intent intent = new Intent(context, clz);
        intent.putExtra("api_url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void startWithUrl(Context context, Class clz, String url) {
        if (context == null || clz == null) {
            return;
        }
        Intent intent = new Intent(context, clz);
        intent.putExtra("api_url", url);
        context.startActivity(intent);
    }

    public static void startWithUrlTitleIndex(Context context, Class clz, String url, String title, int index) {
        if (context == null || clz == null) {
            return;
        }
        Intent intent = new Intent(context, clz);
        intent.putExtra("api_url", url);
        intent.putExtra("title", title);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    /**
     * Does nothing for a null context or video. History is recorded before launching. The extra
     * keys must match those PlayerActivity.onCreate reads, and the picture goes under "video_pic",
     * not "pic".
     */
    public static void startPlayer(Context context, Video video) {
        if (context == null || video == null) {
            return;
        }
        VideoRepository.addToHistory(video);
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("video_recommendCount", video.video_recommendCount);
        intent.putExtra("vid", video.vid);
        intent.putExtra("video_name", video.video_name);
        intent.putExtra("video_pic", video.pic);
        intent.putExtra("author", video.author);
        intent.putExtra("type_name", video.type_name);
        intent.putExtra("video_status", video.video_status);
        context.startActivity(intent);
    }
    /**
     * Returns null for a null intent or a missing key. Otherwise it returns the stored string,
     * which is still null when that extra holds a different type.
     */
    public static String getStringExtraOrNull(Intent intent, String key) {
        if (intent == null || !intent.hasExtra(key)) {
            return null;
        } else {
            return intent.getStringExtra(key);
        }

    }

    /**
     * Returns 0 for a null intent or a missing key, so a stored 0 and an absent extra look the
     * same to the caller.
     */
    public static int getIntExtraOrZero(Intent intent, String key) {
        if (intent == null || !intent.hasExtra(key)) {
            return 0;
        } else {
            return intent.getIntExtra(key, 0);
        }
    }

    /**
     * Broadcasts the launcher's install-shortcut action for a shortcut that opens the caller's own
     * class with ACTION_MAIN, using the given label and icon resources. "duplicate" false asks the
     * launcher not to add a second copy, and a launcher may ignore the broadcast entirely.
     */
    public static void addShortcut(Context context, int label, int icon) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(label));
        intent.putExtra("duplicate", false);
        Intent shortcutIntent = new Intent(context, context.getClass());
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, icon));
        context.sendBroadcast(intent);
    }

    /**
     * True when any list entry has the same non-empty vid as video. A null or empty list, a null
     * video or an empty vid gives false. The loop runs to the end, but the result cannot change
     * once it is true.
     */
    public static boolean containsVideo(List<Video> lists, Video video) {
        boolean contains = false;
        if (lists == null || video == null || lists.size() <= 0) {
            return contains;
        }
        for (Video secondVideo : lists) {
            contains = contains || (!StringUtils.isEmptyOrNull(video.vid) && video.vid.equals(secondVideo.vid));
        }
        return contains;
    }

}

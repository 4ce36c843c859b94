/*
 * Static helpers keep per-video and per-subscription state in database rows. A Video row carries
 * delete, download, history, collection and recommend flag columns plus a status, and a
 * Subscription row carries a FUNCTION flag. Several writers find the first row with the given vid,
 * set one flag on it and save it. When no row exists, they set the flag on the passed object and
 * save that instead, so one stored row can hold several flags at once. Readers select rows whose
 * flag column is 1, paged with LIMIT offset,count. removeDownload and cancelDownload also delete
 * files at paths taken from VideoDownloadManager.
 */
package com.torvizo.squaredance.util;

import android.content.Context;

import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.db.Subscription;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.downloadvideo.DownloadVideoService;
import com.torvizo.squaredance.downloadvideo.VideoDownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Video repository
 */
public class VideoRepository implements AppConstants {


    /**
     * On a found row only the delete flag changes. Other fields of the passed video are not copied
     * onto it. When several rows share the vid, only the first is updated.
     */
    public static void markDeleted(Video video) {
        List<Video> videos = Video.findWithQuery(Video.class, "select * from VIDEO where VID = ? ", String.valueOf(video.vid));
        if (videos != null && videos.size() > 0) {
            Video v = videos.get(0);
            v.function_delete = AppConstants.FLAG_ENABLED;
            v.save();
        } else {
            video.function_delete = AppConstants.FLAG_ENABLED;
            video.save();
        }
    }

    /**
     * Matches only rows already marked deleted, so an unknown or undeleted vid changes nothing.
     */
    public static void restoreVideo(String vid) {
        List<Video> videos = Video.findWithQuery(Video.class, "select * from VIDEO where FUNCTIONDELETE = 1 and VID = ? ", String.valueOf(vid));
        if (videos != null && videos.size() > 0) {
            Video v = videos.get(0);
            v.function_delete = AppConstants.FLAG_DISABLED;
            v.save();
        }
    }

    /**
     * True when any row with this vid has its delete flag at 1.
     */
    public static boolean isDeleted(String vid) {
        List<Video> videos = Video.findWithQuery(Video.class, "select * from VIDEO where FUNCTIONDELETE = 1 and VID = ? ", String.valueOf(vid));
        return videos != null && videos.size() > 0;
    }

    /**
     * start is the number of rows skipped and pageSize the row count. For example, start 20 with
     * pageSize 10 returns the 21st to 30th matches. There is no ORDER BY, so the page order is
     * whatever the database returns.
     */
    public static List<Video> getDownloadedVideos(int start, int pageSize) {
        // start and pageSize go into LIMIT as offset,count. VIDEOSTATUS 0 is
        // DownloadVideoService.STATUS_DOWNLOADED and 3 is STATUS_FAILED.
        return Video.findWithQuery(Video.class, "select * from VIDEO where FUNCTIONDOWNLOAD = 1 and VIDEOSTATUS = 0 limit " + start + "," + pageSize);
    }

    /**
     * Same paging as getDownloadedVideos, but for rows whose download failed.
     */
    public static List<Video> getFailedDownloads(int start, int pageSize) {
        return Video.findWithQuery(Video.class, "select * from VIDEO where FUNCTIONDOWNLOAD = 1 and VIDEOSTATUS = 3 limit " + start + "," + pageSize);
    }

    /**
     * Requires both the downloaded status and the download flag on the same row.
     */
    public static Boolean isDownloaded(String vid) {
        List<Video> videos = Video.findWithQuery(Video.class, "select * from VIDEO where VIDEOSTATUS = 0 and FUNCTIONDOWNLOAD = 1 and VID = ? ", String.valueOf(vid));
        if (videos != null && videos.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nothing happens without a context, which the path lookups need.
     */
    public static void removeDownload(Video video, Context activity) {
        if (activity != null) {
            // For a video marked deleted, the passed object, not the stored row, gets the download
            // flag off and status NOT_DOWNLOADED and is saved. Then both the finished file and the
            // temp file are deleted if their paths are non-empty.
            if (VideoRepository.isDeleted(video.vid)) {
                video.function_download = AppConstants.FLAG_DISABLED;
                video.video_status = DownloadVideoService.STATUS_NOT_DOWNLOADED;
                video.save();
                String targetFile = VideoDownloadManager.getInstance().getVideoPath(video.vid, activity);
                if (!StringUtils.isEmptyOrNull(targetFile)) {
                    File file = new File(targetFile);
                    file.delete();
                }
                String targetFileTemp = VideoDownloadManager.getInstance().getTempPath(video.vid, activity);
                if (!StringUtils.isEmptyOrNull(targetFileTemp)) {
                    File fileTemp = new File(targetFileTemp);
                    fileTemp.delete();
                }
            } else {
                // Otherwise the first stored row gets the download flag on and the passed video's
                // status. If no row exists, the passed video is saved with the flag on and its own
                // status.
                List<Video> videos = Video.findWithQuery(Video.class, "select * from VIDEO where VID = ? ", String.valueOf(video.vid));
                if (videos != null && videos.size() > 0) {
                    Video v = videos.get(0);
                    v.function_download = AppConstants.FLAG_ENABLED;
                    v.video_status = video.video_status;
                    v.save();
                } else {
                    video.function_download = AppConstants.FLAG_ENABLED;
                    video.save();
                }

            }
        }
    }

    public static void cancelDownload(String vid, Context activity) {

        // The file is removed before the row check, so it goes even when no downloaded row
        // matches. Only the flag of a downloaded row is cleared; its status stays as it was.
        List<Video> videos = Video.findWithQuery(Video.class, "select * from VIDEO where VIDEOSTATUS = 0 and FUNCTIONDOWNLOAD = 1 and VID = ? ", String.valueOf(vid));
        String targetFile = VideoDownloadManager.getInstance().getVideoPath(vid, activity);
        if (!StringUtils.isEmptyOrNull(targetFile)) {
            File file = new File(targetFile);
            file.delete();
        }
        if (videos != null && videos.size() > 0) {
            Video v = videos.get(0);
            v.function_download = AppConstants.FLAG_DISABLED;
            v.save();
        }
    }

    /**
     * On a found row only the history flag and date change, so re-adding an entry moves it to the
     * top of getHistory.
     */
    public static void addToHistory(Video video) {
        List<Video> videos = Video.findWithQuery(Video.class, "select * from VIDEO where VID = ? ", String.valueOf(video.vid));
        if (videos != null && videos.size() > 0) {
            Video v = videos.get(0);
            v.function_history = AppConstants.FLAG_ENABLED;
            // Milliseconds since the epoch. getHistory sorts on this descending.
            v.date = System.currentTimeMillis();
            v.save();
        } else {
            video.function_history = AppConstants.FLAG_ENABLED;
            video.date = System.currentTimeMillis();
            video.save();
        }
    }

    /**
     * Newest first by DATE, then paged by offset and count as in getDownloadedVideos.
     */
    public static List<Video> getHistory(int start, int pageSize) {
        return Video.findWithQuery(Video.class, "select * from VIDEO where FUNCTIONHISTORY = 1 order by DATE desc limit " + start + "," + pageSize);
    }

    /**
     * Loads every history row and saves each one with the flag off. The rows themselves stay, with
     * their other flags.
     */
    public static void clearHistory() {
        List<Video> videos = Video.findWithQuery(Video.class, "select * from VIDEO where FUNCTIONHISTORY = 1");
        if (videos != null && videos.size() > 0) {
            for (int i = 0; i < videos.size(); i++) {
                Video v = videos.get(i);
                v.function_history = AppConstants.FLAG_DISABLED;
                v.save();
            }
        }
    }

    /**
     * Same pattern as markDeleted, setting the collection flag instead.
     */
    public static void addToCollection(Video video) {
        List<Video> videos = Video.findWithQuery(Video.class, "select * from VIDEO where VID = ? ", String.valueOf(video.vid));
        if (videos != null && videos.size() > 0) {
            Video v = videos.get(0);
            v.function_collection = AppConstants.FLAG_ENABLED;
            v.save();
        } else {
            video.function_collection = AppConstants.FLAG_ENABLED;
            video.save();
        }
    }

    /**
     * Same pattern as markDeleted, setting the recommend flag instead.
     */
    public static void markRecommended(Video video) {
        List<Video> videos = Video.findWithQuery(Video.class, "select * from VIDEO where VID = ? ", String.valueOf(video.vid));
        if (videos != null && videos.size() > 0) {
            Video v = videos.get(0);
            v.function_recommend = AppConstants.FLAG_ENABLED;
            v.save();
        } else {
            video.function_recommend = AppConstants.FLAG_ENABLED;
            video.save();
        }
    }

    /**
     * True when any row with this vid has the collection flag at 1.
     */
    public static Boolean isCollected(String vid) {
        List<Video> videos = Video.findWithQuery(Video.class, "select * from VIDEO where FUNCTIONCOLLECTION = 1 and VID = ? ", String.valueOf(vid));
        if (videos != null && videos.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when any row with this vid has the recommend flag at 1.
     */
    public static Boolean isRecommended(String vid) {
        List<Video> videos = Video.findWithQuery(Video.class, "select * from VIDEO where FUNCTIONRECOMMEND = 1 and VID = ? ", String.valueOf(vid));
        if (videos != null && videos.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unordered page of collected videos, with offset and count as in getDownloadedVideos.
     */
    public static List<Video> getCollection(int start, int pageSize) {
        return Video.findWithQuery(Video.class, "select * from VIDEO where FUNCTIONCOLLECTION = 1 " + " limit " + start + "," + pageSize);
    }

    /**
     * Only the first collected row is cleared. An uncollected vid changes nothing.
     */
    public static void removeFromCollection(String vid) {
        List<Video> videos = Video.findWithQuery(Video.class, "select * from VIDEO where FUNCTIONCOLLECTION = 1 and VID = ? ", String.valueOf(vid));
        if (videos != null && videos.size() > 0) {
            Video v = videos.get(0);
            v.function_collection = AppConstants.FLAG_DISABLED;
            v.save();
        }
    }

    /**
     * The lookup matches only active rows. An active row gets the passed total, and if none is
     * found the passed object is enabled and saved.
     */
    public static void subscribe(Subscription subscription) {
        String total = subscription.total;
        // A stored row with the same SUBID but FUNCTION off is not matched here.
        List<Subscription> subscriptions = Subscription.findWithQuery(Subscription.class, "select * from SUBSCRIPTION where FUNCTION = 1 and SUBID = ? ", String.valueOf(subscription.sub_id));
        if (subscriptions != null && subscriptions.size() > 0) {
            Subscription s = subscriptions.get(0);
            s.function = AppConstants.FLAG_ENABLED;
            s.total = total;
            s.save();
        } else {
            subscription.function = AppConstants.FLAG_ENABLED;
            subscription.total = total;
            subscription.save();
        }
    }

    /**
     * Active subscriptions, paged by offset and count without an ORDER BY.
     */
    public static List<Subscription> getSubscriptions(int start, int pageSize) {
        return Subscription.findWithQuery(Subscription.class, "select * from SUBSCRIPTION where FUNCTION = 1 limit " + start + "," + pageSize);
    }

    public static List<Subscription> getAllSubscriptions() {
        return Subscription.findWithQuery(Subscription.class, "select * from SUBSCRIPTION where FUNCTION = 1");
    }

    /**
     * Maps each active subscription's sub_id to its total. An empty or null query result gives an
     * empty map.
     */
    public static HashMap<String, String> getSubscriptionMap() {
        List<Subscription> subscriptionList = getAllSubscriptions();
        HashMap<String, String> map = new HashMap<String, String>();
        Subscription subscription = null;
        if (subscriptionList != null) {
            for (int i = 0; i < subscriptionList.size(); i++) {
                subscription = subscriptionList.get(i);
                // If two active rows share a sub_id, the later row's total overwrites the earlier
                // one.
                map.put(subscription.sub_id, subscription.total);
            }
        }
        return map;
    }

    /**
     * True when any active subscription row has this SUBID.
     */
    public static Boolean isSubscribed(String subId) {
        List<Subscription> subscriptions = Subscription.findWithQuery(Subscription.class, "select * from SUBSCRIPTION where FUNCTION = 1 and SUBID = ? ", String.valueOf(subId));
        if (subscriptions != null && subscriptions.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns off only the first active row with this SUBID. An unknown SUBID changes nothing.
     */
    public static void unsubscribe(String subId) {
        List<Subscription> subscriptions = Subscription.findWithQuery(Subscription.class, "select * from SUBSCRIPTION where FUNCTION = 1 and SUBID = ? ", String.valueOf(subId));
        if (subscriptions != null && subscriptions.size() > 0) {
            Subscription s = subscriptions.get(0);
            s.function = AppConstants.FLAG_DISABLED;
            s.save();
        }
    }
}

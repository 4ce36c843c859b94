/*
 * Persisted record for one video, holding display fields, a download status, progress and integer
 * function flags; the download code copies it, changes its status and progress, and posts it on
 * the event bus.
 */
package com.torvizo.squaredance.db;

import com.orm.SugarRecord;
import com.torvizo.squaredance.downloadvideo.DownloadVideoService;

public class Video extends SugarRecord {
    public String video_name;
    public String vid;
    public String video_recommendCount;
    public String author;
    public String type_name;
    public String pic;
    public String video_duration;
    /**
     * Defaults to DownloadVideoService.STATUS_NOT_DOWNLOADED, so a new Video can be queued for
     * download.
     */
    public int video_status = DownloadVideoService.STATUS_NOT_DOWNLOADED;

    public long date;

    public int function_collection;

    public int function_download;

    public int function_recommend;

    public int function_history;

    public int function_delete;

    public String downLoadUrl;
    /**
     * Percent of the current download, from 0 to 100 as set by DownloadServiceListener; the full
     * constructor leaves it at 0.
     */
    public int videoProgress = 0;

    /**
     * Leaves date, function_recommend, function_delete and videoProgress at their default of 0, so
     * a copy made through it drops those values.
     */
    public Video(String video_name, String vid, String video_recommendCount, String author, String type_name, String pic, String video_duration, int video_status, int function_collection, int function_download, int function_history, String downLoadUrl) {
        this.video_name = video_name;
        this.vid = vid;
        this.author = author;
        this.type_name = type_name;
        this.pic = pic;
        this.video_duration = video_duration;
        this.video_status = video_status;
        this.function_collection = function_collection;
        this.function_download = function_download;
        this.function_history = function_history;
        this.downLoadUrl = downLoadUrl;
        this.video_recommendCount = video_recommendCount;
    }

    public Video() {
    }
}

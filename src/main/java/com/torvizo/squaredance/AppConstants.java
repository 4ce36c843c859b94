/*
 * Shared constants for type tags, status strings, numeric codes and the keys used to read and
 * write named values. WkApplication and both list adapters implement this interface so they can
 * use these names without a qualifier, and both adapters set function_download to FLAG_ENABLED
 * when they queue a download.
 */
package com.torvizo.squaredance;

public interface AppConstants {
    // api常量定义
    String API_TYPE = "api";
    String VIDEO_TYPE = "video";
    // 通用
    int FLAG_ENABLED = 1;
    int FLAG_DISABLED = 0;

    String INDEX_TYPE = "index";
    String UPDATE_TYPE = "update";
    int CODE_FOUR = 4;
    int CODE_FIVE = 5;
    int CODE_SIX = 6;
    String STATUS_ENQUEUED = "enqueued";
    String STATUS_INQUEUE = "inqueue";

    String CHANNEL_TYPE="channel";
    int CODE_TWO = 2;
    String CONFIG_TYPE = "config";
    int LIMIT_TEN = 10;


    String FILE_SPACE_KEY = "fileSpace";
    /**
     * WkApplication.onCreate sets this as the HTTP client's user agent.
     */
    String APP_CHANNEL = "gcw_mphone";
    String API_URL_KEY = "api_url";
    String TITLE_KEY = "title";
    String NOTHING_KEY = "nothing";
    String VIDEO_ID_KEY = "vid";
    String VIDEO_RECOMMEND_COUNT_KEY="video_recommendCount";
    String PLAY_TYPE_KEY = "play_type";
    String VIDEO_NAME_KEY = "video_name";
    String VIDEO_PIC_KEY = "video_pic";
    String VIDEO_STATUS_KEY = "video_status";
    String AUTHOR_KEY = "author";
    String TYPE_NAME_KEY = "type_name";
    /**
     * SUB_ID_KEY, SUB_ID_ALT_KEY and SUB_ID_OTHER_KEY all hold the same string, so any of the
     * three reads or writes the same entry.
     */
    String SUB_ID_KEY = "sub_id";
    String SUB_ID_ALT_KEY = "sub_id";
    String SUB_ID_OTHER_KEY = "sub_id";
    String PLAY_API_KEY = "play_api";
    String DOWNLOAD_API_KEY = "download_api";
    String LOCAL_PATH_KEY = "local_path";
    String DOWNLOADED_VIDEO_KEY = "downloadedVideo";
    int CODE_ONE = 1;
    int CODE_TWO_ALT = 2;
    int CODE_THREE = 3;
    String WEB_TYPE = "web";
}

/*
 * Handles each video list page for VideoListActivity: it parses the page, merges it into the
 * adapter, records the video ids, requests recommend counts for them and finally marks the load
 * complete. Type 6 lists also store the page's subscription, and type 4 lists fill the
 * subscription header when the adapter was empty.
 */
package com.torvizo.squaredance.activity;

import android.view.View;

import org.json.JSONObject;

import com.torvizo.http.ResponseCallback;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.api.JsonParser;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.util.VideoRepository;

class VideoListPageHandler extends ResponseCallback {
    final VideoListActivity activity;

    VideoListPageHandler(VideoListActivity a) {
        activity = a;
    }

    @Override
    public void onSuccess(int code, JSONObject json, boolean isFromCache) {
        //parse videoList
        activity.listResult = JsonParser.parseVideoList(json);

        if (activity.listType == 6 && activity.listResult != null) {
            VideoRepository.subscribe(activity.listResult.subscription);
        }

        // An empty page sets load status 0, but processing continues, so onLoadComplete below
        // still runs.
        if (activity.listResult != null && activity.listResult.videos.size() == 0) {
            activity.listView.setLoadStatus(0);
        }
        if (activity.adapter != null && activity.listResult != null) {
            //显示加载出来的数据
            for (int i = 0; i < activity.listResult.videos.size(); i++) {
                // The id buffer is created once in onCreate, so ids build up with trailing commas
                // across pages: pages a,b then c send "a,b,c," with the second count request.
                activity.videoIds.append(activity.listResult.videos.get(i).vid + ",");
            }
            if (activity.adapter.getCount() == 0) {
                if (activity.subItem != null && activity.listType == 4) {
                    activity.subItem.updateSubState(activity.listResult.subscription.sub_id);
                    activity.subItem.setSubInfo(activity.listResult.subscription);
                    activity.subItem.setSubItemVisibility(View.VISIBLE);
                }

                activity.adapter.setItems(activity.listResult.videos);
            } else if (activity.adapter.getItems().size() >= activity.listResult.paging.start + activity.listResult.paging.pageRange) {
                activity.adapter.replaceRange(activity.listResult.paging.start, activity.listResult.paging.end, activity.listResult.videos);
            } else {
                activity.adapter.appendItems(activity.listResult.videos);
            }
            activity.adapter.setHighlightCount(activity.updateCount);
            //首先查询下当前获得到的数据
            VideoApi.getInstance().getVideoDetail(activity, AppConfig.recommendNumUrl, activity.videoIds.toString(), activity.countsHandler);
        }
        // This also runs when parsing returned null, leaving the adapter untouched.
        activity.listView.onLoadComplete();
    }

    @Override
    public void onFailure(int code, String response) {
        activity.listView.setLoadStatus(0);
    }
}

/*
 * Fetches a page of video groups from the URL in the starting intent and shows each group as a
 * picture with its album name and total. Tapping a group's picture opens that group's video list.
 * The same responseCallback serves the first request and every later one from onLoadMore.
 * albumPage starts as an empty Home; on each scroll to the bottom, its paging.nextPage decides
 * whether another request goes out or the list gets load status 0.
 */
package com.torvizo.squaredance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.torvizo.http.ResponseCallback;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.adapter.BaseListAdapter;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.model.Home;
import com.torvizo.squaredance.model.VideoGroup;
import com.torvizo.squaredance.util.AppUtils;
import com.torvizo.squaredance.util.StringUtils;
import com.torvizo.squaredance.view.BottomLoadListView;

/**
 * Shows video groups loaded from the "api_url" extra, then follows paging.nextPage to load more on
 * scroll.
 */
public class HotVideoActivity extends BaseActivity implements AppConstants, BottomLoadListView.OnLoadListener {
    /**
     * Built once with the place_holder drawable and shared by every row's image load.
     */
    private DisplayImageOptions displayOptions;
    HotVideoAdapter adapter;
    Home albumPage;

    BottomLoadListView listView;

    private ResponseCallback responseCallback = new HotVideoResponseHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // These defaults stay only when there is no intent; with an intent both values come from
        // its extras, so a missing "title" extra gives a null title.
        String title = getString(R.string.app_name), url = null;
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("api_url");
            title = intent.getStringExtra("title");
        } else {
            finish();
        }

        setTitle(title);
        displayOptions = AppUtils.buildCachedOptions(R.drawable.place_holder);
        setContentView(R.layout.activity_hotvideo);

        albumPage = new Home();
        listView = (BottomLoadListView) findViewById(R.id.activity_hotvideo_listview);
        listView.setOnLoadListener(this);
        adapter = new HotVideoAdapter(this);
        listView.setAdapter(adapter);
        VideoApi.getInstance().get(this, url, responseCallback);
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

    @Override
    public void onLoadMore() {
        // "nothing" marks the last page
        if (albumPage == null || StringUtils.isEmptyOrNull(albumPage.paging.nextPage) || albumPage.paging.nextPage.equals("nothing")) {
            listView.setLoadStatus(0);
        } else {
            VideoApi.getInstance().get(this, albumPage.paging.nextPage, responseCallback);
        }

    }

    /**
     * Reads items, inflater and context from BaseListAdapter and uses the outer activity's
     * displayOptions; it also serves as the click listener for every row's picture.
     */
    class HotVideoAdapter extends BaseListAdapter<VideoGroup> implements View.OnClickListener {

        public HotVideoAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Inflates only when no recycled view is offered; the ViewHolder kept in the tag
            // spares repeating the findViewById calls on later binds.
            if (view == null) {
                view = inflater.inflate(R.layout.item_hot, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.item_hot_all);
                holder.authorView = (TextView) view.findViewById(R.id.item_hot_author);
                holder.picture = (ImageView) view.findViewById(R.id.item_hot_pic);
                view.setTag(holder);
            }

            holder = (ViewHolder) view.getTag();
            // The album name goes to the author line and its total to the title.
            ImageLoader.getInstance().displayImage(items.get(position).pic, holder.picture, displayOptions);
            // The tag is reset on every bind because a recycled view may now show a different
            // position; onClick reads it to learn which group was tapped.
            holder.picture.setTag(items.get(position));
            holder.picture.setOnClickListener(this);
            holder.authorView.setText(items.get(position).albumName);
            holder.titleView.setText(items.get(position).total);
            return view;
        }

        @Override
        public void onClick(View v) {
            // Only the picture id is handled, which matches the one view this listener is set on.
            switch (v.getId()) {
                case R.id.item_hot_pic:
                    Object tag = v.getTag();
                    if (tag != null) {
                        VideoGroup item = (VideoGroup) tag;
                        MobclickAgent.onEvent(context, "hot_shot_and_team", item.albumName);
                        // albumName serves both as the analytics label and as the title passed to
                        // VideoListActivity, with index 4.
                        AppUtils.startWithUrlTitleIndex(HotVideoActivity.this, VideoListActivity.class, item.apiUrl, item.albumName, 4);
                    }
                    break;
            }
        }

        /**
         * Holds the row's three views so getView can reach them without searching the layout
         * again.
         */
        private class ViewHolder {
            ImageView picture;
            TextView authorView;
            TextView titleView;
        }
    }
}

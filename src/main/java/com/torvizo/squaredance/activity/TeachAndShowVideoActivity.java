/*
 * Loads a paged video list from the URL in the intent's "api_url" extra, with the title from its
 * "title" extra. The first page and every later page go to the same response callback, which
 * receives this activity. When the list reaches its bottom, onLoadMore follows
 * albumPage.paging.nextPage.
 */
package com.torvizo.squaredance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.torvizo.http.ResponseCallback;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.adapter.TeachClassifyAdapter;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.model.Home;
import com.torvizo.squaredance.view.BottomLoadListView;

public class TeachAndShowVideoActivity extends BaseActivity implements AppConstants, BottomLoadListView.OnLoadListener {
    BottomLoadListView listView;
    Home albumPage;
    TeachClassifyAdapter adapter;

    private ResponseCallback dataCallback = new TeachAndShowResponseHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_teach_show_video);

        String url = null;
        Intent intent = getIntent();
        // The app name is only the fallback when there is no intent; if the intent exists, the
        // extra replaces it even when the extra is missing.
        String title = getString(R.string.app_name);
        if (intent != null) {
            url = intent.getStringExtra("api_url");
            title = intent.getStringExtra("title");
        }
        setTitle(title);

        listView = (BottomLoadListView) findViewById(R.id.activity_teach_show_listview);
        listView.setOnLoadListener(this);
        adapter = new TeachClassifyAdapter(this);
        listView.setAdapter(adapter);

        VideoApi.getInstance().get(this, url, dataCallback);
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
        // Until the first response sets albumPage, load-more does nothing.
        if (albumPage != null) {
            // An empty next-page value or the marker "nothing" ends paging and sets the list's
            // load status to 0.
            if (TextUtils.isEmpty(albumPage.paging.nextPage) || albumPage.paging
                    .nextPage.equals("nothing")) {
                listView.setLoadStatus(0);
            } else {
                // Later pages reuse dataCallback, the callback that handled the first page.
                VideoApi.getInstance().get(this, albumPage.paging.nextPage, dataCallback);
            }
        }
    }
}

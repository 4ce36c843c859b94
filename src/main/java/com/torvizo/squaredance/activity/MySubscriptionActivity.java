/*
 * Lists the user's subscriptions from the local repository in pages of ten, loads the next page
 * when the list reaches its bottom, and asks for confirmation before acting on a tapped
 * subscription. Each onResume clears the adapter and starts again at page 0. loadSubscriptions
 * reads rows from page times PAGE_SIZE and then advances page. When a read returns nothing,
 * showEmptyIfNeeded chooses between an end-of-list status and the empty view. onCreate also posts
 * one request to the subscribe URL, and its handler receives this activity.
 */
package com.torvizo.squaredance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.adapter.SubscriptionAdapter;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.db.Subscription;
import com.torvizo.squaredance.dialog.ConfirmDialog;
import com.torvizo.squaredance.model.PlayCounter;
import com.torvizo.squaredance.util.VideoRepository;
import com.torvizo.squaredance.view.BottomLoadListView;

import java.util.List;

public class MySubscriptionActivity extends BaseActivity implements
        SubscriptionAdapter.OnSubscriptionClickListener , AppConstants, BottomLoadListView.OnLoadListener {
    private static final int PAGE_SIZE = 10;
    BottomLoadListView listView;
    SubscriptionAdapter adapter;
    private RelativeLayout emptyLayout;
    PlayCounter updateCounts;
    /**
     * Index of the next page to read; page 2, for example, reads rows 20 to 29.
     */
    private int page = 0;
    /**
     * True only between onResume and onPause; the confirmation dialog is shown only while it is
     * set.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();

        setTitle(getString(R.string.my_subscription));
        setContentView(R.layout.activity_my_subscription);

        listView = (BottomLoadListView) findViewById(R.id.activity_my_subscription_listview);
        emptyLayout = (RelativeLayout) findViewById(R.id.activity_my_subscription_empty);
        listView.setOnLoadListener(this);
        adapter = new SubscriptionAdapter(this);
        adapter.setOnSubscriptionClickListener(this);
        listView.setAdapter(adapter);
        VideoApi.getInstance().postAlbumList(this, AppConfig.subscribeUrl, new MySubscriptionResponseHandler(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Every resume reloads the list from page 0.
        page = 0;
        adapter.clear();
        loadSubscriptions();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        MobclickAgent.onPause(this);
    }

   private void loadSubscriptions() {
        List<Subscription> subs = VideoRepository.getSubscriptions(page * PAGE_SIZE, PAGE_SIZE);
        if (subs != null && subs.size() != 0) {
            // Only the first page is checked here. A first read of 3 rows sets status 3 at once,
            // while a first read of 10 rows leaves paging open.
            if (page == 0 && subs.size() < 5) {
                listView.setLoadStatus(3);
            }
            page++;
            if (adapter != null) {
                // After the clear in onResume the adapter is empty, so the first page replaces the
                // items and later pages are appended.
                if (adapter.getCount() == 0) {
                    adapter.setItems(subs);
                } else {
                    adapter.appendItems(subs);
                }
            }
            // The refresh task runs 100 ms later on the list's thread, after the adapter has its
            // new rows.
            listView.postDelayed(new MySubscriptionRefreshTask(this), 100);
        } else {
            // An empty read means either no subscriptions at all or the end of a list that already
            // has rows; showEmptyIfNeeded tells the two apart by looking at the adapter.
            showEmptyIfNeeded();
        }
    }

    @Override
    public void onLoadMore() {
        loadSubscriptions();
    }

    @Override
    public void onSubscriptionClick(final Subscription subscription) {
        if (resumed) {
            ConfirmDialog dialog = ConfirmDialog.newInstance(
                    getString(R.string.dialog_sub_title),
                    getString(R.string.dialog_sub_msg),
                    getString(R.string.dialog_sub_ok),
                    getString(R.string.dialog_sub_cancel));
            dialog.setCallback(new MySubscriptionConfirmCallback(this, subscription));
            dialog.show(getSupportFragmentManager(), "sub");
        }
    }

    /**
     * If items are already shown, the list gets status 3; otherwise the list is hidden and the
     * empty layout takes its place.
     */
    final void showEmptyIfNeeded() {
        List<Subscription> subs = adapter.getItems();
        if (subs != null && subs.size() > 0) {
            listView.setLoadStatus(3);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
}

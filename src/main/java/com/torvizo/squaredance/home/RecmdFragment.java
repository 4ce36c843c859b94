/*
 * Builds the recommend page: a banner pager, a topic group and a poster grid, all read from
 * recmdData, which starts empty and is filled by RecmdCallback after the index request sent from
 * onCreateView. The adapters hold no copy of the data, so their counts and rows follow whatever
 * Catalog the field holds when they are notified or refreshed. While resumed, a weakly held
 * handler advances the banner every five seconds, and any touch on the pager restarts that delay.
 * The action bar's left button opens history and the right one opens a share panel set up for
 * WeChat friends and moments.
 */
package com.torvizo.squaredance.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.BaseFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.ItemViewAdapter;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.WeakHandler;
import com.torvizo.squaredance.adapter.BaseListAdapter;
import com.torvizo.squaredance.activity.HistoryActivity;
import com.torvizo.squaredance.activity.HotVideoActivity;
import com.torvizo.squaredance.activity.TeachAndShowVideoActivity;
import com.torvizo.squaredance.activity.VideoListActivity;
import com.torvizo.squaredance.activity.WebViewActivity;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.model.Banner;
import com.torvizo.squaredance.model.Catalog;
import com.torvizo.squaredance.model.Poster;
import com.torvizo.squaredance.util.AppUtils;
import com.torvizo.squaredance.util.UmengConfig;
import com.torvizo.squaredance.view.PointIndicator;
import com.torvizo.squaredance.view.RecmdViewGroup;

import java.util.ArrayList;

/**
 * 推荐列表
 */
public class RecmdFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnTouchListener, AppConstants {

    /**
     * Views and adapters are package-private so RecmdCallback can update them once the index data
     * arrives.
     */
    RecmdViewGroup recmdGroup;
    ViewPager pager;
    ScrollView scrollView;
    PointIndicator indicator;
    RelativeLayout progressView;
    ClassifyAdapter classifyAdapter;
    PagerAdapter adPagerAdapter;

    /**
     * Set up by configureShare and prepareShareContent during onCreateView, then opened by share.
     */
    final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Replaced by RecmdCallback on success; the adapters read banners, tiles and posters straight
     * from this field.
     */
    Catalog recmdData;

    /**
     * Mirrors the pager's selected page through onPageSelected; auto-scroll steps forward from it.
     */
    private int currentPage = 0;
    /**
     * Milliseconds between auto-scroll steps, and the wait after each touch on the pager.
     */
    private static final int AUTO_SCROLL_DELAY = 5000;

    private DisplayImageOptions imageOptions;

    /**
     * Holds the fragment only through WeakHandler's reference, so a pending message does not keep
     * the fragment alive.
     */
    private static class AutoScrollHandler extends
            WeakHandler<RecmdFragment> {

        public AutoScrollHandler(RecmdFragment fragment) {
            super(fragment);
        }


        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Null once the fragment is gone; the message is then dropped and the chain of steps
            // ends.
            RecmdFragment f = reference.get();
            switch (msg.what) {
                case MSG_AUTO_SCROLL:
                    if (f != null) {
                        int current = f.currentPage;
                        if (f.adPagerAdapter != null && f.pager != null) {
                            // Wraps to the first banner after the last: with 3 banners and current
                            // 2, 3 >= 3 selects page 0; with current 0 it selects page 1.
                            if ((current + 1) >= f.adPagerAdapter.getCount()) {
                                f.pager.setCurrentItem(0);
                            } else {
                                f.pager.setCurrentItem(f.currentPage + 1);
                            }
                            // Each step schedules the next, so one message keeps the chain going
                            // until onPause or a touch removes it.
                            this.sendEmptyMessageDelayed(MSG_AUTO_SCROLL,
                                    AUTO_SCROLL_DELAY);
                        }
                    }
                    break;
            }
        }
    }

    private static final int MSG_AUTO_SCROLL = 0;
    private AutoScrollHandler autoScrollHandler;

    public static RecmdFragment newInstance() {
        return new RecmdFragment();
    }

    public RecmdFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Shared by all three adapters; shows the place_holder drawable while an image loads.
        imageOptions = AppUtils
                .buildCachedOptions(R.drawable.place_holder);
        // Made before the adapters and indicator are built, because their counts read from it.
        recmdData = new Catalog();

        View view = inflater.inflate(R.layout.fragment_recmd, container, false);

        progressView = (RelativeLayout) view.findViewById(R.id.progress_item);
        scrollView = (ScrollView) view.findViewById(R.id.fragment_scrollview);
        LinearLayout pointLayout = (LinearLayout) view.findViewById(R.id.fragment_recmd_point);

        GridView gridView = (GridView) view.findViewById(R.id.fragment_recmd_gridview);

        classifyAdapter = new ClassifyAdapter(getActivity());
        gridView.setAdapter(classifyAdapter);

        recmdGroup = (RecmdViewGroup) view.findViewById(R.id.fragment_recmd_viewgroup);

        TopicAdapter topicAdapter = new TopicAdapter();
        recmdGroup.setAdapter(topicAdapter);

        pager = (ViewPager) view.findViewById(R.id.fragment_recmd_pic);
        adPagerAdapter = new AdPagerAdapter(getActivity());
        pager.setAdapter(adPagerAdapter);
        pager.setOnTouchListener(this);

        // Dots start from the empty catalog's banner count; RecmdCallback rebuilds them after
        // loading.
        indicator = new PointIndicator(getActivity(), pointLayout,
                recmdData.banners.size());

        indicator.selectDot(0);
        // Keeps currentPage and the selected dot in step with manual and automatic page changes.
        pager.setOnPageChangeListener(this);

        //获取集合页数据
        // The callback fills recmdData and swaps the progress view for the scroll view. Its
        // onFailure hides the progress view and says the network cannot be reached.
        VideoApi.getInstance().get(getActivity(), AppConfig.indexUrl, new RecmdCallback(this));

        // The platforms are added first, then the per-platform content is set on the same service.
        configureShare();
        prepareShareContent();

        return view;
    }

    @Override
    public int getTitle() {
        return R.string.app_name;
    }

    @Override
    public int getLeftBtnTxt() {
        return R.string.btn_history;
    }

    @Override
    public int getRightBtnTxt() {
        return R.string.btn_share;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh handler on each resume; the first step comes five seconds after resuming.
        autoScrollHandler = new AutoScrollHandler(this);
        autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL,
                AUTO_SCROLL_DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending step so pages stop changing while the fragment is paused.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Set on every selection, so the next auto-scroll continues from a page the user swiped
        // to.
        currentPage = position;
        indicator.selectDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pushes the next automatic step back by the full delay; returning false lets the pager
        // still handle the touch.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
            autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL,
                    AUTO_SCROLL_DELAY);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // No activity to start from or share through once the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.action_bar_left_btn:
                MobclickAgent.onEvent(getActivity(), "recmd_history");
                startActivity(new Intent(getActivity(), HistoryActivity.class));
                break;
            case R.id.action_bar_right_btn:
                share();
                break;
        }
    }

    // Topic adapter.
    public class TopicAdapter extends ItemViewAdapter implements View.OnClickListener {

        private LayoutInflater inflater;
        public TopicAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        /**
         * Follows the current catalog's tiles, so the group shows nothing until the data loads.
         */
        @Override
        public int getCount() {
            return recmdData.tiles.size();
        }

        @Override
        public View createItem(int position, ViewGroup parent, View convertView) {
            // Inflates only when there is no view to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_topic, parent, false);
            }

            return convertView;
        }

        @Override
        public void bindItem(int position, View convertView) {
            ImageView iv_pic = (ImageView) convertView.findViewById(R.id.item_topic_pic);
            TextView tv_title = (TextView) convertView.findViewById(R.id.item_topic_title);
            FrameLayout topic_all = (FrameLayout) convertView.findViewById(R.id.item_topic_all);
            // The position is stored as the tag so onClick can find the tile again.
            topic_all.setTag(position);
            topic_all.setOnClickListener(this);

            tv_title.setText(recmdData.tiles.get(position).title);
            ImageLoader.getInstance().displayImage(
                    recmdData.tiles.get(position).pic, iv_pic, imageOptions);
        }

        @Override
        public void destroyItem(int position, View convertView) {
        }

        @Override
        public void onClick(View v) {
            // Reads the tag set in bindItem and opens the tile's list with its apiUrl and title.
            int position = (int) v.getTag();
            MobclickAgent.onEvent(getActivity(), "recmd_topic",
                    recmdData.tiles.get(position).title);
            AppUtils.startWithUrlAndTitle(getActivity(), VideoListActivity.class, recmdData.tiles.get(position).apiUrl, recmdData.tiles.get(position).title);
        }
    }



    // Adapters
    class ClassifyAdapter extends BaseListAdapter<Poster> implements View.OnClickListener {

        public ClassifyAdapter(Context context) {
            super(context);
        }

        /**
         * The inflated root is cast to ImageView, so item_gridview_recmd must have an ImageView as
         * its root. The picture comes from recmdData.posters by position, not from the adapter's
         * own items.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_gridview_recmd, parent, false);
            }
            ImageView imageView = (ImageView) convertView;
            imageView.setTag(position);
            imageView.setOnClickListener(this);
            ImageLoader.getInstance().displayImage(recmdData.posters.get(position).pic, imageView, imageOptions);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            MobclickAgent.onEvent(getActivity(), "recmd_classify",
                    recmdData.posters.get(position).title);
            // Posters 0 and 1 open TeachAndShowVideoActivity and posters 2 and 3 open
            // HotVideoActivity; a tap on position 4 or later only logs the event.
            if (position < 2) {
                AppUtils.startWithUrlAndTitle(getActivity(), TeachAndShowVideoActivity.class, recmdData.posters.get(position).apiUrl, recmdData.posters.get(position).title);
            } else if (position >= 2 && position < 4) {
                AppUtils.startWithUrlAndTitle(getActivity(), HotVideoActivity.class, recmdData.posters.get(position).apiUrl, recmdData.posters.get(position).title);
            }
        }

    }

    /**
     * Reuses page views: destroyItem puts a removed view into adViews and instantiateItem takes it
     * back before inflating a new one.
     */
    public class AdPagerAdapter extends PagerAdapter implements
            View.OnClickListener {

        private Context context;
        private ArrayList<View> adViews;
        private LayoutInflater inflater;

        public AdPagerAdapter(Context context) {
            this.context = context;
            this.adViews = new ArrayList<View>();
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Follows the current catalog's banners; the auto-scroll handler uses this count to
            // wrap.
            return recmdData.banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view;
            // Reuses a view released by destroyItem when one is waiting, else inflates a new one.
            if (adViews.isEmpty()) {
                view = inflater.inflate(R.layout.layout_ad, container, false);
            } else {
                view = adViews.remove(0);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.layout_ad_pic);

            ImageLoader.getInstance().displayImage(
                    recmdData.banners.get(position).pic, imageView, imageOptions);

            // Stores the position as the tag so onClick can find the banner.
            imageView.setTag(position);
            imageView.setOnClickListener(this);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            // Kept for the next instantiateItem rather than thrown away.
            adViews.add(view);
        }

        @Override
        public void onClick(View v) {

            MobclickAgent.onEvent(getActivity(), "recmd_ad_pic");
            int position = (int) v.getTag();
            Banner banner = recmdData.banners.get(position);
            if (banner != null) {
                // The banner's view type picks the target: "api", "web" or "video". Any other value does
                // nothing.
                switch (banner.viewType) {
                    case "api":
                        AppUtils.startWithUrl(getActivity(), VideoListActivity.class, banner.apiUrl);
                        break;
                    case "web":
                        AppUtils.startWithUrl(getActivity(), WebViewActivity.class, banner.apiUrl);
                        break;
                    case "video":
                        // The banner's apiUrl is used as the video id, and its picture becomes the
                        // video's picture.
                        Video video = new Video();
                        video.pic = banner.pic;
                        video.vid = banner.apiUrl;
                        AppUtils.startPlayer(getActivity(), video);
                        break;
                }
            }

        }

    }

    /**
     * Does nothing unless the fragment is resumed; sets the share text and app icon on the service
     * and opens the panel without extra options.
     */
    private void share() {
        if (!isInResumedState()) {
            return;
        }
        MobclickAgent.onEvent(getActivity(), "share_btn");

        String title = getString(R.string.share_content);
        UMImage image = new UMImage(getActivity(), R.drawable.icon);

        shareService.setShareContent(title);
        shareService.setShareMedia(image);

        // 开启分享板
        shareService.openShare(getActivity(), false);
    }


    private void configureShare() {

        // Drops the Sina and Tencent platforms, then registers two WeChat handlers with the same
        // app id and secret: one for friends and one, with setToCircle(true), for moments.
        shareService.getConfig().removePlatform(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
        // 添加微信平台
        // 添加微信好友
        String appId = getString(R.string.appid);
        String appSecret = getString(R.string.app_secret);
        UMWXHandler wxHandler = new UMWXHandler(getActivity(), appId, appSecret);
        wxHandler.addToSocialSDK();
        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    private void prepareShareContent() {
        String title = getString(R.string.share_content);
        // The version and source are appended straight after shareUrl starting with "v=", e.g.
        // version code 12 gives shareUrl followed by "v=12&p=appshare", so shareUrl must already
        // end where a query parameter can begin.
        String targetUrl = AppConfig.shareUrl + "v=" + UmengConfig.getVersionCode(getActivity()) + "&p=appshare";
        UMImage image = new UMImage(getActivity(), R.drawable.icon);

        // Friends get the share_content text under the app name as title.
        WeiXinShareContent wxContent = new WeiXinShareContent();
        wxContent.setShareContent(title);
        wxContent.setTitle(getString(R.string.app_name));
        wxContent.setShareMedia(image);
        wxContent.setTargetUrl(targetUrl);
        shareService.setShareMedia(wxContent);

        String circleTitle = getString(R.string.circle_share_content);
        // Moments use circle_share_content as both text and title, with the same icon and target
        // link.
        CircleShareContent circleContent = new CircleShareContent();
        circleContent.setShareContent(circleTitle);
        circleContent.setTitle(circleTitle);
        circleContent.setShareMedia(image);
        circleContent.setTargetUrl(targetUrl);
        shareService.setShareMedia(circleContent);
    }

}

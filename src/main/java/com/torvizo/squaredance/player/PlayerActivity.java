/*
 * Plays one video whose id and details arrive as intent extras. It plays a downloaded local file
 * when there is one and otherwise requests a play URL over HTTP with a response handler built
 * around this activity. The recommend, download and collect rows read and write VideoRepository
 * and VideoDownloadManager, and their labels are redrawn from those stores and from download
 * events posted on the event bus. A PlayerHandler started in onResume polls the video view once a
 * second to show or hide the loading bar, and it can step through playUrls when playback has not
 * advanced. Rotation swaps between two controllers and resizes the video view, and completion
 * brings up the replay button.
 */
package com.torvizo.squaredance.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.ScreenStateMonitor;
import com.torvizo.squaredance.WeakHandler;
import com.torvizo.squaredance.adapter.CollectVideoAdapter2;
import com.torvizo.squaredance.adapter.TeachVideoGridAdapter;
import com.torvizo.squaredance.bus.BusProvider;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.downloadvideo.DownloadVideoService;
import com.torvizo.squaredance.downloadvideo.VideoDownloadManager;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.model.Channel;
import com.torvizo.squaredance.util.DisplayUtils;
import com.torvizo.squaredance.util.StringUtils;
import com.torvizo.squaredance.util.VideoRepository;
import com.torvizo.squaredance.view.BottomLoadListView;

import java.util.ArrayList;

public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener, AdapterView.OnItemClickListener, AppConstants {

    /**
     * Wait in milliseconds (15 000) before the next playback check after switching to another URL.
     */
    static final int URL_SWITCH_DELAY = 15 * 1000;
    /**
     * Message codes for PlayerHandler: 0 checks that playback has started and 1 polls the loading
     * state. onPause removes only code 0.
     */
    static final int MSG_CHECK_PLAYBACK = 0;
    private static final int MSG_CHECK_LOADING = 1;
    /**
     * Loading poll period in milliseconds; the handler reposts MSG_CHECK_LOADING at this interval
     * for as long as the activity is alive.
     */
    private static final int LOADING_CHECK_INTERVAL = 1000;
    Channel recommendResult;
    BottomLoadListView recommendList;
    CollectVideoAdapter2 recommendListAdapter;
    private AsyncHttpClient httpClient;
    /**
     * Boxed flag, true after completion and false again after replay. applyOrientation unboxes it
     * to decide whether the end-of-video views reappear after a rotation, so it must hold a value
     * before the first applyOrientation call.
     */
    private Boolean playFinished;
    private String apiUrl = null;
    private TextView fullScreenButton;
    private TextView replayButton;
    public ImageView recommendIcon;
    public ImageView downloadIcon;
    public ImageView collectIcon;
    public TextView recommendText, downloadText, collectText, recommendCountText;
    /**
     * URL rotation related variables
     */
    PlayerHandler timerHandler;
    /**
     * Video status variables
     */
    private Video video;
    /**
     * Customized controller
     */
    private WkMediaController mediaController;
    private WkMediaController2 mediaController2;
    WkVideoView videoView;
    private RelativeLayout loadingBar;
    /**
     * Candidate stream URLs and the index of the one in use. The playback check advances urlIndex,
     * and onError treats a null list or an index at or past the list size as no URLs left.
     */
    int urlIndex;
    ArrayList<String> playUrls;
    /**
     * URL or local path last passed to playUrl. Replay restarts it, and onError checks its scheme
     * to tell a local file from a network stream.
     */
    private String currentUrl;
    private GridView relatedGrid;
    /**
     * Backing list handed to the related-video grid adapter; it starts empty.
     */
    ArrayList<Video> relatedVideos;
    /**
     * The listener and response handlers are built when the instance is constructed, so they exist
     * before onCreate issues any request.
     */
    private ScreenStateMonitor.ScreenListener screenListener = new PlayerListener(this);
    private AsyncHttpResponseHandler parseCallback = new PlaylistResponseHandler(this);
    private AsyncHttpResponseHandler recommendCallback = new VideoListResponseHandler(this);
    private AsyncHttpResponseHandler recommendCountCallback = new NoOpResponseHandler(this);
    /**
     * Playback position in ms seen at the previous loading poll. -1 means no poll has run yet, and
     * it keeps the loading bar up while the first start is slow.
     */
    private int lastPosition = -1;
    private String localVideoPath;
    private ScreenStateMonitor screenMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // Set before applyOrientation below, which unboxes this Boolean.
        playFinished = false;
        setContentView(R.layout.activity_player);
        apiUrl = getIntent().getStringExtra("api_url");
        // Views are bound before the intent is read because the recommend label, count and icon
        // are set in the branch below.
        initViews();
        httpClient = new AsyncHttpClient();
        // 8 second timeout for the play-URL request; redirects are followed.
        httpClient.setTimeout(8000);
        httpClient.setEnableRedirects(true, true);

        Intent intent = getIntent();
        // Rebuilt from the extras that AppUtils.startPlayer writes. A missing string extra leaves
        // its field null, and a missing status means not downloaded.
        video = new Video();
        if (intent != null) {
            video.video_recommendCount = intent.getStringExtra("video_recommendCount");
            video.vid = intent.getStringExtra("vid");
            video.video_name = intent.getStringExtra("video_name");
            video.author = intent.getStringExtra("author");
            video.type_name = intent.getStringExtra("type_name");
            video.pic = intent.getStringExtra("video_pic");
            video.video_status = intent.getIntExtra("video_status", DownloadVideoService.STATUS_NOT_DOWNLOADED);
            // Both branches show the count passed in; only the label and icon depend on whether
            // this id was already recommended.
            if (VideoRepository.isRecommended(video.vid)) {
                recommendText.setText(getString(R.string.recommended));
                recommendCountText.setText(video.video_recommendCount);
                recommendIcon.setImageResource(R.drawable.btn_recommend_pressed);
            } else {
                recommendText.setText(getString(R.string.recommend));
                recommendCountText.setText(video.video_recommendCount);
                recommendIcon.setImageResource(R.drawable.btn_recommend);
            }
            // A non-empty local path plays the downloaded file directly. Otherwise the play URL is
            // requested and parseCallback receives the response.
            localVideoPath = VideoDownloadManager.getInstance().getVideoPath(video.vid, this);
            if (StringUtils.isEmptyOrNull(localVideoPath)) {
                loadVideoUrl();
            } else {
                playUrl(localVideoPath);
            }
        } else {
            showParseError();
        }
        // Lays out the views for the starting orientation, because onConfigurationChanged reports
        // only later changes.
        applyOrientation(getResources().getConfiguration().orientation);
        updateCollectState(video.vid);
        updateDownloadState(video.vid);
        screenMonitor = new ScreenStateMonitor(this);
        // Requests the recommendation list for this id; recommendCallback receives the response.
        VideoApi.getInstance().getVideo(this, AppConfig.recommendListUrl, video.vid, recommendCallback);
    }

    /**
     * Binds every view once. The recommend, download and collect rows, the back, full-screen and
     * replay buttons all route to onClick, and grid taps go to onItemClick.
     */
    private void initViews() {
        relatedVideos = new ArrayList<>();
        relatedGrid = (GridView) findViewById(R.id.activity_player_grid);
        replayButton = (TextView) findViewById(R.id.activity_player_again);
        loadingBar = (RelativeLayout) findViewById(R.id.circle_progress_bar);
        videoView = (WkVideoView) findViewById(R.id.activity_player_videoview);
        // Two controllers share one video view; applyOrientation shows the first in portrait and
        // the second in landscape.
        mediaController = (WkMediaController) findViewById(R.id.activity_player_controller);
        mediaController2 = (WkMediaController2) findViewById(R.id.activity_player_controller2);
        fullScreenButton = (TextView) findViewById(R.id.activity_player_funllscreen);
        fullScreenButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        downloadIcon = (ImageView) findViewById(R.id.mediacontroller_download_pic);
        collectIcon = (ImageView) findViewById(R.id.mediacontroller_collect_pic);
        recommendIcon = (ImageView) findViewById(R.id.mediacontroller_recommend_pic);
        recommendText = (TextView) findViewById(R.id.mediacontroller_recommend_text);
        downloadText = (TextView) findViewById(R.id.mediacontroller_download_text);
        collectText = (TextView) findViewById(R.id.mediacontroller_collect_text);
        recommendCountText = (TextView) findViewById(R.id.mediacontroller_recommendcount);
        LinearLayout recommendLayout = (LinearLayout) findViewById(R.id.mediacontroller_recommend);
        LinearLayout downloadLayout = (LinearLayout) findViewById(R.id.mediacontroller_download);
        LinearLayout collectLayout = (LinearLayout) findViewById(R.id.mediacontroller_collect);
        recommendLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        findViewById(R.id.activity_player_back).setOnClickListener(this);
        recommendList = (BottomLoadListView) findViewById(R.id.recommend_resultlist);
        recommendListAdapter = new CollectVideoAdapter2(this, "player_activity");
        recommendList.setAdapter(recommendListAdapter);
        relatedGrid.setAdapter(new TeachVideoGridAdapter(this, relatedVideos));
        relatedGrid.setOnItemClickListener(this);
    }

    /**
     * Requests the playable URL for video.vid, built by VideoApi from the id and AppConfig.playUrl
     * and answered through parseCallback. Without an id or a configured play URL it shows the
     * parse error, which finishes the activity.
     */
    private void loadVideoUrl() {
        String playUrl = AppConfig.playUrl;
        if (StringUtils.isEmptyOrNull(video.vid) || StringUtils.isEmptyOrNull(playUrl)) {
            showParseError();
            return;
        }
        if (httpClient != null) {
            httpClient.get(VideoApi.getInstance().buildVideoUrl(this, video.vid, playUrl), parseCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is created once per instance, so resuming again does not start a second
        // loading poll. The first poll runs one second after the first resume.
        if (timerHandler == null) {
            timerHandler = new PlayerHandler(this);
            timerHandler.sendEmptyMessageDelayed(MSG_CHECK_LOADING, LOADING_CHECK_INTERVAL);
        }
        if (screenMonitor != null) {
            screenMonitor.start(screenListener, this);
        }
        VideoDownloadManager.getInstance().start(this);
        // Registering here and unregistering in onPause means download status events reach
        // onVideoDownloadStatusChange only while the activity is in the foreground.
        BusProvider.getBus().register(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timerHandler != null) {
            // Only the playback check is cancelled; the loading poll keeps running while paused
            // until onDestroy clears every message.
            timerHandler.removeMessages(MSG_CHECK_PLAYBACK);
        }
        VideoDownloadManager.getInstance().stop(this);
        BusProvider.getBus().unregister(this);
        MobclickAgent.onPause(this);
        // A pause while the screen is still on, such as leaving the screen, ends the player. A
        // pause caused by the screen turning off keeps the activity.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (pm.isScreenOn()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading check reposts itself; it stops with the screen.
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
        if (screenMonitor != null) {
            screenMonitor.stop();
        }
    }

    /**
     * Shows a short toast and finishes. It is used when the intent, id or play URL is missing and
     * when the playback check runs out of URLs.
     */
    final void showParseError() {
        Toast.makeText(this, getString(R.string.video_parse_error), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Points the video view at url and starts it from position 0. Both controllers are attached to
     * the view, and this activity receives the prepare, error and completion callbacks. currentUrl
     * is recorded first, so onError and replay see the URL that failed or finished. Nothing
     * happens when the view is missing.
     */
    final void playUrl(String url) {
        if (videoView != null) {
            currentUrl = url;
            videoView.setMediaController(mediaController);
            videoView.setMediaController(mediaController2);
            mediaController.setMediaPlayer(videoView);
            mediaController2.setMediaPlayer(videoView);
            videoView.setOnPreparedListener(this);
            videoView.setVideoPath(url);
            videoView.seekTo(0);
            videoView.setOnErrorListener(this);
            videoView.setOnCompletionListener(this);
            videoView.start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
    }

    /**
     * At the end of playback the replay button appears, plus the related grid in landscape. The
     * controllers are disabled, and the view keeps the padding background until replay.
     * playFinished lets applyOrientation bring these views back after a rotation.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            relatedGrid.setVisibility(View.VISIBLE);
            replayButton.setVisibility(View.VISIBLE);
        } else {
            replayButton.setVisibility(View.VISIBLE);
        }
        playFinished = true;
        mediaController.setEnabled(false);
        mediaController2.setEnabled(false);
        videoView.setBackgroundResource(R.color.surfaceview_padding_bg);
    }

    /**
     * Returns true in every case, so the media player treats the error as handled and does not go
     * on to call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (!currentUrl.startsWith("http")) {//播放本地失败：改为播放网络连接
            loadVideoUrl();
            Toast.makeText(this, getString(R.string.local_play_error), Toast.LENGTH_SHORT).show();
            return true;
        }
        // A network error ends the player when the server died, when there is no URL list, or when
        // urlIndex has passed its end, e.g. 3 URLs and urlIndex 3. Other network errors change
        // nothing here.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED || playUrls == null || urlIndex >= playUrls.size()) {
            showPlayFailed();
        }
        return true;
    }

    private void showPlayFailed() {
        Toast.makeText(this, getString(R.string.video_play_failed), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_player_funllscreen:
                // Toggles the requested orientation between portrait and landscape; an undefined
                // orientation is left unchanged.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.activity_player_back:
                finish();
                break;
            case R.id.activity_player_again:
                // Hides the end-of-video views and restarts currentUrl from the start.
                // playFinished is then cleared, so a rotation does not bring those views back.
                replayButton.setVisibility(View.INVISIBLE);
                relatedGrid.setVisibility(View.INVISIBLE);
                playUrl(currentUrl);
                playFinished = false;
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    MobclickAgent.onEvent(this, "fullscreen_playagain", "fullscreen_playagain");
                }else {
                    MobclickAgent.onEvent(this, "playagain", "playagain");
                }
                videoView.setBackgroundResource(R.color.surfaceview_bg);
                break;
            case R.id.mediacontroller_recommend:
                if (!VideoRepository.isRecommended(video.vid)) {
                    // Sends the recommendation and updates the label, count and icon at once,
                    // without waiting for the response. markRecommended stores it, so a later tap
                    // takes the else branch and only shows a toast.
                    VideoApi.getInstance().getVideoExtra(this, AppConfig.recommendVideoUrl, video.vid, recommendCountCallback);
                    Log.i("recmd", video.vid);
                    recommendText.setText(getString(R.string.recommended));
                    // "12" is shown as "13"; a player opened without a count (a video banner) keeps its text.
                    if (!StringUtils.isEmptyOrNull(video.video_recommendCount)) {
                        recommendCountText.setText(""
                                + (Integer.parseInt(video.video_recommendCount) + 1));//here is just for the user's view
                    }
                    VideoRepository.markRecommended(video);
                    recommendIcon.setImageResource(R.drawable.btn_recommend_pressed);
                } else {
                    Toast.makeText(this, getString(R.string.toast_recommend), Toast.LENGTH_SHORT).show();
                }
                // Logged whether or not the tap recommended anything.
                MobclickAgent.onEvent(this, "recommend", "recommend");
                break;
            case R.id.mediacontroller_download:
                // A video already downloaded is not queued again.
                if (VideoRepository.isDownloaded(video.vid)) {
                    downloadText.setClickable(false);
                } else {
                    // Resets the status and builds the download URL from the id and
                    // AppConfig.downUrl before the download manager gets the video. The label
                    // switches to downloading right away, and later status events redraw it
                    // through onVideoDownloadStatusChange.
                    video.video_status = DownloadVideoService.STATUS_NOT_DOWNLOADED;
                    video.function_download = AppConstants.FLAG_ENABLED;
                    video.downLoadUrl = VideoApi.getInstance().buildPlayUrl(this, video.vid, AppConfig.downUrl);
                    VideoDownloadManager.getInstance().download(video, this);
                    downloadText.setText(getString(R.string.video_downloading));
                    downloadIcon.setImageResource(R.drawable.download);
                }
                MobclickAgent.onEvent(this, "video_download", "video_download");
                break;
            case R.id.mediacontroller_collect:
                // Toggles membership in the collection. updateCollectState then redraws the label
                // from the stored state, not from the branch taken.
                if (VideoRepository.isCollected(video.vid)) {
                    VideoRepository.removeFromCollection(video.vid);
                    MobclickAgent.onEvent(this, "video_collect_cancel", "video_collect_cancel");
                } else {
                    VideoRepository.addToCollection(video);
                    MobclickAgent.onEvent(this, "video_collect", "video_collect");
                }
                updateCollectState(video.vid);
                break;
            default:
                break;
        }
    }

    /**
     * The downloaded check comes before video_status, so a downloaded entry shows the
     * downloaded label whatever its status is.
     */
    public void updateDownloadState(String vid) {
        if (!StringUtils.isEmptyOrNull(video.vid) && video.vid.equals(vid) && !StringUtils.isEmptyOrNull(vid)) {//1.if it's same video and id is not null
            if (downloadText != null) {//2.if controller button is not null
                if (VideoRepository.isDownloaded(vid)) {
                    downloadText.setText(getString(R.string.video_downloaded));
                    downloadIcon.setImageResource(R.drawable.downloaded);
                    downloadText.setClickable(false);
                } else if (video.video_status == DownloadVideoService.STATUS_DOWNLOADING) {
                    downloadText.setText(getString(R.string.video_downloading));
                    downloadIcon.setImageResource(R.drawable.download);
                    downloadText.setClickable(false);
                } else {
                    // A video that is neither downloaded nor downloading gets the download prompt
                    // again.
                    downloadIcon.setImageResource(R.drawable.btn_videolist_download);
                    downloadText.setText(getString(R.string.video_download));
                }
            }
        }
    }

    /**
     * Redraws the collect label and icon for vid from VideoRepository. Like updateDownloadState,
     * it ignores any id other than the playing video's and does nothing when the label view is
     * missing.
     */
    public void updateCollectState(String vid) {
        if (!StringUtils.isEmptyOrNull(video.vid) && video.vid.equals(vid) && !StringUtils.isEmptyOrNull(vid)) {//1.if it's same video and id is not null
            if (collectText != null) {//2.if controller button is not null
                if (VideoRepository.isCollected(vid)) {
                    collectText.setText(getString(R.string.video_collected));
                    collectIcon.setImageResource(R.drawable.btn_videolist_collected);
                } else {
                    collectText.setText(getString(R.string.video_collect));
                    collectIcon.setImageResource(R.drawable.btn_videolist_collect);
                }
            }
        }
    }

    /**
     * Tapping a related-video tile only logs an analytics event.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(this,"recommend_list_full");
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reapplies the layout for the new orientation. Android calls this only when the activity
     * handles orientation changes itself instead of being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }

    /**
     * Landscape shows the second controller and stretches the video view over its whole parent.
     * Portrait shows the first controller and sizes the view to full width and 200 dp height.
     * After playback has finished the replay button stays visible in both orientations, but the
     * related grid is shown only in landscape. Other orientation values change nothing.
     */
    private void applyOrientation(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // The null check covers only the button and the end-of-video views; the
                // controllers and the video view are updated either way.
                if (fullScreenButton != null) {
                    if (playFinished) {
                        replayButton.setVisibility(View.VISIBLE);
                        relatedGrid.setVisibility(View.VISIBLE);
                    }
                    fullScreenButton.setText(getString(R.string.cancel_full));
                }
                mediaController.setVisibility(View.GONE);
                mediaController2.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.
                        LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                videoView.setLayoutParams(params);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (fullScreenButton != null) {
                    if (playFinished) {
                        replayButton.setVisibility(View.VISIBLE);
                        relatedGrid.setVisibility(View.INVISIBLE);
                    }
                    fullScreenButton.setText(getString(R.string.full_screen));
                }
                mediaController.setVisibility(View.VISIBLE);
                mediaController2.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.
                        LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(this, 200.0F));
                videoView.setLayoutParams(params2);
                break;
            default:
                break;
        }
    }

    /**
     * Receives video download status events
     */
    @Subscribe
    public void onVideoDownloadStatusChange(Video v) {
        // Only a status change for the playing video redraws the download row; an event repeating
        // the current status is skipped.
        if (v != null && video != null && !StringUtils.isEmptyOrNull(video.vid) && video.vid.equals(v.vid)
                && video.video_status != v.video_status) {
            video.video_status = v.video_status;
            updateDownloadState(video.vid);
        }
    }

    /**
     * Holds the activity weakly. onDestroy removes its messages, and once the activity is gone,
     * messages are dropped and the loading loop stops, because the repost happens inside the null
     * check.
     */
    static class PlayerHandler extends WeakHandler<PlayerActivity> {

        public PlayerHandler(PlayerActivity context) {
            super(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayerActivity context = reference.get();
            if (context != null) {
                switch (msg.what) {
                    case MSG_CHECK_PLAYBACK:
                        // A position under 500 ms at check time counts as not started, so the next
                        // URL is tried and another check is scheduled 15 s later. Running out of
                        // URLs shows the parse error. With 2 URLs and urlIndex 0, the first
                        // stalled check plays URL 1, and a second stalled check raises urlIndex to
                        // 2 and finishes the player.
                        final int position = context.videoView.getCurrentPosition();
                        if (position < 500) {
                            context.urlIndex++;
                            if (context.urlIndex < context.playUrls.size()) {
                                context.playUrl(context.playUrls.get(context.urlIndex));
                                Toast.makeText(context,
                                        context.getString(R.string.video_play_changeurl),
                                        Toast.LENGTH_SHORT).show();
                                this.sendEmptyMessageDelayed(MSG_CHECK_PLAYBACK,
                                        URL_SWITCH_DELAY);
                            } else {
                                context.showParseError();
                            }
                        }
                        break;
                    case MSG_CHECK_LOADING:
                        // Playing and at most 2000 ms ahead of the last poll counts as normal
                        // playback, so the bar is hidden and the usual background restored. On the
                        // first poll lastPosition is -1, so a position of 800 gives 801 and also
                        // passes.
                        if (context.videoView.isPlaying() && (context.videoView.getCurrentPosition() - context.lastPosition) <= 2000) {
                            //when video is playing normally, hide the loading view
                            context.setLoadingVisible(false);
                            context.videoView.setBackgroundResource(R.color.surfaceview_bg);
                        } else if (context.videoView.isPausedByUser()) {//when user pause the video,then loading view hide
                            context.setLoadingVisible(false);
                        } else if (context.videoView.getCurrentPosition() == context.lastPosition && context.lastPosition != -1) {
                            //when video play at the same point,loading view hide;and if this is the first time to play,then don't hide loading view
                            context.setLoadingVisible(false);
                        } else {//otherwise show the loading view
                            context.setLoadingVisible(true);
                        }
                        // Stored after the checks, so the next poll one second later compares
                        // against this position.
                        context.lastPosition = context.videoView.getCurrentPosition();
                        this.sendEmptyMessageDelayed(MSG_CHECK_LOADING, LOADING_CHECK_INTERVAL);
                        break;
                }
            }
        }
    }
}

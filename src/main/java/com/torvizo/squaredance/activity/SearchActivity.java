/*
 * Runs a video search screen with three panels, hot words, keyword suggestions and results, and
 * shows only one panel at a time. Typing requests suggestions at most once per 500 ms. The search
 * key, a tapped hot word or a tapped suggestion runs a full search. A tap sets skipNextTextChange
 * before it writes the word into the edit box, so the text-change callback searches instead of
 * asking for suggestions. While the activity is resumed, download events from the bus update the
 * status of matching result rows, and each onResume checks those rows against the repository
 * again. Network responses arrive through handler objects that are given this activity.
 */
package com.torvizo.squaredance.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.adapter.BaseListAdapter;
import com.torvizo.squaredance.adapter.CollectVideoAdapter2;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.downloadvideo.DownloadVideoService;
import com.torvizo.squaredance.downloadvideo.VideoDownloadManager;
import com.torvizo.squaredance.bus.BusProvider;
import com.torvizo.squaredance.flowlayout.FlowLayout;
import com.torvizo.squaredance.util.DisplayUtils;
import com.torvizo.squaredance.util.StringUtils;
import com.torvizo.squaredance.util.VideoRepository;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
    private TextView cancelView;
    private EditText searchEdit;
    private ImageView deleteButton;
    private FlowLayout hotWordsLayout;
    /**
     * showHotWords adds one view to the flow layout for each entry here.
     */
    ArrayList<String> hotWords;
    private CollectVideoAdapter2 resultAdapter;
    private RelativeLayout hotLayout;
    ListView keywordList;
    SearchHintAdapter keywordAdapter;
    private RelativeLayout keywordLayout;
    ListView resultList;
    private RelativeLayout resultLayout;
    /**
     * Set just before the code itself writes a hot word or suggestion into the edit box. The
     * onTextChanged call that follows runs a full search and clears the flag.
     */
    private boolean skipNextTextChange = false;

    /**
     * Time of the last suggestion request, in milliseconds; it starts at 0, so the first keystroke
     * always passes the interval check.
     */
    private long lastSearchTime;
    private static final int SEARCH_INTERVAL_MS = 500;
    RelativeLayout emptyLayout;

    AsyncHttpResponseHandler resultListener = new SearchVideoResponseHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_search);

        hotLayout = (RelativeLayout) findViewById(R.id.fragment_search_hot);
        keywordLayout = (RelativeLayout) findViewById(R.id.fragment_search_keyword);
        keywordList = (ListView) findViewById(R.id.fragment_search_keyword_list);
        keywordAdapter = new SearchHintAdapter(this);
        keywordList.setAdapter(keywordAdapter);
        hotWordsLayout = (FlowLayout) findViewById(R.id.fragment_search_hotvideo);
        searchEdit = (EditText) findViewById(R.id.fragment_search_edittext);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(this);
        deleteButton = (ImageView) findViewById(R.id.global_search_delete);
        deleteButton.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.search_cancel);
        cancelView.setOnClickListener(this);

        resultLayout = (RelativeLayout) findViewById(R.id.fragment_search_result);
        resultList = (ListView) findViewById(R.id.fragment_search_resultlist);
        resultAdapter = new CollectVideoAdapter2(this, "search_activity");
        resultList.setAdapter(resultAdapter);
        resultLayout.setVisibility(View.GONE);

        emptyLayout = (RelativeLayout) findViewById(R.id.activity_search_empty);

        // Hot words are requested once when the screen is created.
        VideoApi.getInstance().getSimple(
                SearchActivity.this, AppConfig.kwordSearchUrl,
                hotWordsListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDownloadStatus();
        MobclickAgent.onResume(this);
        VideoDownloadManager.getInstance().start(this);
        // The bus delivers download status events only while the activity is resumed, because
        // onPause unregisters it.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        VideoDownloadManager.getInstance().stop(this);
        BusProvider.getBus().unregister(this);
    }

    /**
     * Views are added after whatever the layout already holds; a null layout or an empty word list
     * adds nothing.
     */
    final void showHotWords() {
        if (hotWordsLayout == null || hotWords == null || hotWords.size() <= 0) {
            return;
        }
        for (int i = 0; i < hotWords.size(); i++) {
            hotWordsLayout.addView(createHotWordView(hotWords.get(i)));
        }
    }

    private View createHotWordView(String word) {
        TextView textView = new TextView(this);
        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.xml_hot_word_bg));
        int paddingH = DisplayUtils.dipToPx(this, 12.0f);
        int paddingV = DisplayUtils.dipToPx(this, 8.0f);
        textView.setPadding(paddingH, paddingV, paddingH, paddingV);
        textView.setText(word);
        textView.setTextColor(getResources().getColor(R.color.hot_word_text));
        textView.setTextSize(14.0f);
        FlowLayout.FlowParams params = new FlowLayout.FlowParams(FlowLayout.FlowParams.WRAP_CONTENT,
                FlowLayout.FlowParams.WRAP_CONTENT);
        params.leftMargin = DisplayUtils.dipToPx(this, 8.0f);
        params.bottomMargin = DisplayUtils.dipToPx(this, 8.0f);
        // Every hot word view shares this id, so onClick handles all of them in one case.
        textView.setId(R.id.hot_word_text);
        // this code is important to set responding
        textView.setClickable(true);
        textView.setFocusable(true);
        textView.setOnClickListener(this);
        textView.setLayoutParams(params);
        return textView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search(v.getText().toString());

        }
        // Returning false leaves the editor action unconsumed after the search starts.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The delete button is shown only while the box holds text.
        if (s.length() > 0) {
            cancelView.setTextColor(getResources().getColor(R.color.search_cancel_txt_white));
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        String keyword = searchEdit.getText().toString();
        // A programmatic fill runs the full search right away, whatever the throttle says.
        if (skipNextTextChange) {
            search(keyword);
            skipNextTextChange = false;
        } else {
            // Keystrokes at 1000, 1300 and 1600 ms request suggestions at 1000 and 1600 only,
            // since 300 ms is not over the 500 ms limit. A keystroke inside the window gets no
            // request of its own.
            if ((System.currentTimeMillis() - lastSearchTime) > SEARCH_INTERVAL_MS) {
                lastSearchTime = System.currentTimeMillis();
                if (searchEdit != null) {
                    hotLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                    keywordLayout.setVisibility(View.VISIBLE);
                    VideoApi.getInstance().searchRemind(keyword, this, keywordListener);
                }
            }
        }
    }

    /**
     * Logs the keyword as an event, switches to the results panel, hides the soft keyboard and
     * then requests results.
     */
    private void search(String keyword) {
        MobclickAgent.onEvent(this, "search", keyword);
        resultLayout.setVisibility(View.VISIBLE);
        hotLayout.setVisibility(View.GONE);
        keywordLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        VideoApi.getInstance().searchKeyword(keyword, this, resultListener);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.hot_word_text:
                String word = ((TextView) v).getText().toString();
                    if (searchEdit != null) {
                        // setText calls onTextChanged before it returns, so the flag has to be set
                        // first.
                        skipNextTextChange = true;
                        searchEdit.setText(word);
                    }
                break;
            case R.id.global_search_delete:
                if (searchEdit != null) {
                    // Clearing the text calls onTextChanged, which may show the suggestion panel
                    // and ask for suggestions for an empty keyword. The showSearchHome call after
                    // it restores the hot word panel.
                    searchEdit.setText("");
                }
                showSearchHome();
                break;
            case R.id.search_cancel:
                if (searchEdit != null) {
                    // Cancel clears the box if it holds text, and closes the screen only when the
                    // box is already empty.
                    if (searchEdit.getText().toString().length() > 0) {
                        searchEdit.setText("");
                    } else {
                        finish();
                    }
                }
                showSearchHome();
                break;
            default:
                break;
        }

    }

    private void showSearchHome() {
        hotLayout.setVisibility(View.VISIBLE);
        keywordLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * Receives download status changes posted on the bus while the activity is registered.
     */
    @Subscribe
    public void onVideoDownloadStatusChange(Video video) {
        if (video != null) {
            updateVideoStatus(video.vid, video.video_status);
        }
    }

    /**
     * Finds result rows with the same vid and a different status, sets the new status and
     * refreshes the list once for each changed row.
     */
    private void updateVideoStatus(String vid, int status) {
        if (resultAdapter != null) {
            List<Video> videos = resultAdapter.getItems();
            if (videos == null || videos.size() <= 0) {
                return;
            }
            for (int i = 0; i < videos.size(); i++) {
                // An empty or null vid matches no row.
                if (!StringUtils.isEmptyOrNull(vid) && vid.equals(videos.get(i).vid) && videos.get(i).video_status != status) {
                    videos.get(i).video_status = status;
                    if (resultAdapter != null) {
                        resultAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Catches downloads that finished while the screen was paused and the bus was unregistered.
     */
    private void refreshDownloadStatus() {
        if (resultAdapter != null) {
            List<Video> videos = resultAdapter.getItems();
            if (videos == null || videos.size() <= 0) {
                return;
            }
            for (int i = 0; i < videos.size(); i++) {
                // On resume, results that the repository reports as downloaded have their
                // status set to 0.
                if (VideoRepository.isDownloaded(videos.get(i).vid) && videos.get(i).video_status != DownloadVideoService.STATUS_DOWNLOADED) {
                    videos.get(i).video_status = DownloadVideoService.STATUS_DOWNLOADED;
                    if (resultAdapter != null) {
                        resultAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private AsyncHttpResponseHandler hotWordsListener = new SearchResponseHandler(this);

    private AsyncHttpResponseHandler keywordListener = new SearchTagResponseHandler(this);

    /**
     * Shows suggested keywords. A tap on a row does the same as a tap on a hot word: it fills the
     * box and runs a full search.
     */
    class SearchHintAdapter extends BaseListAdapter<String> implements View.OnClickListener {

        public SearchHintAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only their text and listener are set again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_hint_list_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.search_hint_item_text);
            textView.setText(items.get(position));
            textView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            String word = ((TextView) v).getText().toString();
            if (searchEdit != null) {
                skipNextTextChange = true;
                searchEdit.setText(word);
            }
        }
    }

}

/*
 * Drives SearchActivity through its hot word, keyword hint and result panels. The first test walks
 * one user session in order, so each step starts from the panel state that the step before left.
 * The second test points the hint and search endpoints at a local HttpServer and checks the exact
 * query that each one sends. Results are read from the list adapter and panels from view
 * visibility, with waitUntil bridging the asynchronous loads.
 */
package com.torvizo.squaredance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.adapter.BaseListAdapter;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.flowlayout.FlowLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Test;

public class SearchActivityTest extends AppTestBase {

    private SearchActivity a;

    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Waits until the result adapter holds exactly these names in this order, so a stale or
     * partial list keeps the wait going. Then it checks that the result panel is the only one
     * showing.
     */
    @SuppressWarnings("unchecked")
    private void waitForResults(String... names) {
        waitUntil(() -> {
            List<Video> items = ((BaseListAdapter<Video>) a.resultList.getAdapter()).getItems();
            return items.stream().map(v -> v.video_name).collect(Collectors.toList()).equals(List.of(names));
        });
        assertTrue(shown(R.id.fragment_search_result) && shown(R.id.fragment_search_resultlist));
        assertFalse(shown(R.id.fragment_search_hot) || shown(R.id.fragment_search_keyword));
    }

    @Test
    public void hotWordsHintsResultsEmptyDeleteAndCancel() {
        a = launch(SearchActivity.class);
        FlowLayout hot = a.findViewById(R.id.fragment_search_hotvideo);
        // Hot words arrive asynchronously: eight of them, with Promenade first.
        waitUntil(() -> hot.getChildCount() == 8);
        assertEquals("Promenade", ((TextView) hot.getChildAt(0)).getText().toString());
        EditText edit = a.findViewById(R.id.fragment_search_edittext);

        // Typing switches to the keyword panel at once, and the four hints load afterwards.
        edit.setText("Waltz");
        assertTrue(shown(R.id.fragment_search_keyword));
        waitUntil(() -> a.keywordList.getChildCount() == 4);
        TextView hint = (TextView) a.keywordList.getChildAt(0);
        assertEquals("Moon River Waltz", hint.getText().toString());
        hint.performClick();
        waitForResults("Moon River Waltz");

        // A hot word both fills the edit box and runs the search, which gives four results.
        hot.getChildAt(0).performClick();
        assertEquals("Promenade", edit.getText().toString());
        waitForResults("Twirl and Promenade Patter", "Country Roads Singing Call", "Sunset Promenade Waltz",
                "Circle Left and Promenade Home");

        edit.setText("Hoedown");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForResults("Prairie Stompers Hoedown Night", "Riverside Squares Hoedown", "Hoedown Exhibition at the Festival");

        // A keyword with no match shows the empty layout and hides the result list, rather than
        // showing an empty list.
        edit.setText("zzz");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> a.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.resultList.getVisibility());

        a.findViewById(R.id.global_search_delete).performClick();
        assertEquals("", edit.getText().toString());
        assertTrue(shown(R.id.fragment_search_hot));
        assertFalse(shown(R.id.fragment_search_keyword) || shown(R.id.fragment_search_result));

        // Cancel with text in the box only clears it, and a second cancel on the empty box
        // finishes the activity.
        edit.setText("abc");
        a.findViewById(R.id.search_cancel).performClick();
        assertEquals("", edit.getText().toString());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.search_cancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void hintsAndSearchSendTheCommonParametersOnce() throws IOException {
        // The server's handler thread writes to this list while the test thread reads it, hence a
        // copy-on-write list.
        List<String> queries = new CopyOnWriteArrayList<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            // Every request gets the same one-hint body, which serves both the hint call and the
            // search call.
            byte[] hints = "{\"data\":{\"items\":[\"Waltz\"]}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, hints.length);
            exchange.getResponseBody().write(hints);
            exchange.close();
        });
        http.start();
        String remind = AppConfig.remindSearchUrl, search = AppConfig.searchUrl;
        // The trailing question mark lets the app append its query. The originals are restored in
        // finally because AppConfig fields are static and outlive this test.
        AppConfig.remindSearchUrl = AppConfig.searchUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/?";
        try {
            // One request at a time: AsyncHttpClient shares one HttpContext between the requests in
            // flight, and an overlapping one can fail with "Connection has been shut down".
            a = launch(SearchActivity.class);
            // Waiting for the hot words, and then for the single hint, before searching keeps the
            // requests from overlapping.
            waitUntil(() -> a.hotWords != null);
            EditText edit = a.findViewById(R.id.fragment_search_edittext);
            edit.setText("Waltz");
            waitUntil(() -> a.keywordAdapter.getCount() == 1);
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitUntil(() -> queries.size() == 2);
            // Both recorded queries must equal the keyword followed by exactly one copy of the
            // common parameters, so a duplicated or missing set fails.
            String sent = "k=Waltz&" + VideoApi.getInstance().buildCommonParams(a);
            assertEquals(List.of(sent, sent), queries);
        } finally {
            AppConfig.remindSearchUrl = remind;
            AppConfig.searchUrl = search;
            http.stop(0);
        }
    }
}

/*
 * Exercises WKHttpClient's two caching paths and DiskCache against the catalogue stub server that
 * AppTestBase starts. Video 1029's recommend count is the observable data: recommend() raises it
 * by one on the server, so a stale count proves an answer came from the cache. Each test adds
 * System.nanoTime() to its URL so its keys never meet an earlier run's files. Callbacks land on
 * the main looper, which waitUntil pumps.
 */
package com.torvizo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;
import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.api.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;

public class WKHttpClientTest extends AppTestBase {

    /** Records each answer as "status fromCache recommend_num", or "failure status error". */
    static class Recorder extends ResponseCallback {
        final List<String> answers = new ArrayList<>();

        @Override
        public void onSuccess(int status, JSONObject data, boolean fromCache) {
            answers.add(status + " " + fromCache + " " + JsonParser.parseSearchMap(data).get("1029"));
        }

        @Override
        public void onFailure(int status, String error) {
            answers.add("failure " + status + " " + error);
        }
    }

    private static Recorder getWithCallback(String url) {
        Recorder recorder = new Recorder();
        WKHttpClient.getInstance().getWithCallback(url, null, recorder, true);
        // Returns after the first answer; a second answer can still arrive later, which the first
        // test waits for separately.
        waitUntil(() -> !recorder.answers.isEmpty());
        return recorder;
    }

    private static String count(String url) {
        String[] body = new String[1];
        WKHttpClient.getInstance().getWithCache(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                body[0] = JsonParser.parseSearchMap(JsonParser.parseJsonObject(bytes)).get("1029");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
                body[0] = "failure";
            }
        }, true);
        waitUntil(() -> body[0] != null);
        return body[0];
    }

    private static void recommend() {
        boolean[] done = new boolean[1];
        // Raises the server's count by one and blocks until the server confirms.
        WKHttpClient.getInstance().get(AppConfig.recommendVideoUrl + "vid=1029", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                done[0] = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
            }
        });
        waitUntil(() -> done[0]);
    }

    @Test
    public void cachedAnswerComesFirstAndIsRefreshedWithItsHash() throws InterruptedException {
        String url = AppConfig.recommendNumUrl + "vid=1029,&x=" + System.nanoTime() + "&";
        Recorder first = getWithCallback(url);
        // The count is read from the reply rather than fixed, because each recommend() in earlier
        // tests leaves it higher.
        String counted = first.answers.get(0).split(" ")[2];
        // The first request for a new key comes from the network, so fromCache is false.
        assertEquals("0 false " + counted, first.answers.get(0));

        // The index knows the URL: the copy on disk answers alone.
        assertEquals("0 true " + counted, getWithCallback(url).answers.get(0));

        // A new process (empty index): the copy comes first, the server finds its hash current.
        WKHttpClient.getInstance().clearCache();
        Recorder unchanged = getWithCallback(url);
        // settle gives any refresh reply time to land, so a single answer proves the server
        // reported the copy current, not merely late.
        settle();
        assertEquals(List.of("0 true " + counted), unchanged.answers);

        // The data changed on the server: the copy comes first, then the new answer.
        recommend();
        // Clearing the index again forces the copy-then-refresh path; without it the disk copy
        // would answer alone and the new count would never show.
        WKHttpClient.getInstance().clearCache();
        Recorder changed = getWithCallback(url);
        waitUntil(() -> changed.answers.size() == 2);
        // One recommend() raises the count by exactly one, so 7 becomes 8.
        int now = Integer.parseInt(counted) + 1;
        assertEquals(List.of("0 true " + counted, "0 false " + now), changed.answers);
    }

    @Test
    public void getWithCacheAnswersFromTheCacheOnceFilled() {
        String url = AppConfig.recommendNumUrl + "vid=1029,&y=" + System.nanoTime() + "&";
        String counted = count(url);
        recommend();
        // Adding "fresh&" makes a different key that misses the cache and sees the raised count.
        assertEquals(String.valueOf(Integer.parseInt(counted) + 1), count(url + "fresh&"));
        // The original key still returns the count cached before recommend().
        assertEquals(counted, count(url));
    }

    @Test
    public void answersThatAreNotNewDataFail() throws Exception {
        // Both servers answer every path under "/", so /refused? and /text? reach them.
        HttpServer refused = answer("/", body -> "{\"status\":2,\"error\":\"refused\"}");
        HttpServer text = answer("/", body -> "not json");
        // base points at the refused server, so /gone? on that port after it stops fails at the
        // transport level.
        String base = "http://127.0.0.1:" + refused.getAddress().getPort();
        try {
            assertEquals("failure 2 refused", getWithCallback(base + "/refused?").answers.get(0));
            // A non-JSON body goes to onFailure with STATUS_UNKNOWN and a null error, which prints
            // as "null".
            assertEquals("failure " + WKHttpClient.STATUS_UNKNOWN + " null",
                    getWithCallback("http://127.0.0.1:" + text.getAddress().getPort() + "/text?").answers.get(0));
        } finally {
            refused.stop(0);
            text.stop(0);
        }
        // Only the prefix is checked, because the connection error's message is not fixed.
        assertTrue(getWithCallback(base + "/gone?").answers.get(0).startsWith("failure " + WKHttpClient.STATUS_ERROR));
    }

    @Test
    public void diskCacheServesOnlyIndexedKeysWithAFile() throws Exception {
        java.io.File dir = new java.io.File(app.getCacheDir(), "disk-cache-test");
        // Its own directory, apart from the client's cache.
        DiskCache cache = new DiskCache(dir);
        byte[] data = "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
        cache.write("http://a/x?", data);
        assertTrue(cache.contains("http://a/x?"));
        assertEquals(new String(data, StandardCharsets.UTF_8), new String(cache.get("http://a/x?"), StandardCharsets.UTF_8));

        // A cleared index keeps the file: get misses until the key is marked cached again.
        cache.clear();
        assertTrue(cache.exists("http://a/x?"));
        assertEquals(null, cache.get("http://a/x?"));
        cache.markCached("http://a/x?");
        // A key with no file on disk is marked but never counts as contained.
        cache.markCached("http://a/none?");
        assertTrue(cache.contains("http://a/x?"));
        assertFalse(cache.contains("http://a/none?"));

        // A file gone from disk drops its key; a file of 1 MiB or more is not read.
        for (java.io.File f : dir.listFiles()) {
            f.delete();
        }
        assertEquals(null, cache.read("http://a/x?"));
        assertFalse(cache.contains("http://a/x?"));
        // 1024 * 1024 bytes is exactly 1 MiB, the smallest size that is refused.
        cache.write("http://a/big?", new byte[1024 * 1024]);
        assertEquals(null, cache.get("http://a/big?"));
    }

}

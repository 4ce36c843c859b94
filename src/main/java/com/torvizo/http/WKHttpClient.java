/*
 * HTTP facade around one AsyncHttpClient and a DiskCache. getInstance creates it lazily, and init
 * must run first because every request method calls ensureInitialized. Plain get and post calls go
 * straight to the client. getWithCache answers an indexed url by replaying the stored bytes on the
 * client's thread pool, and otherwise fetches through CachingResponseHandler. getWithCallback
 * reports in ResponseCallback terms. An indexed url is replayed as JSON; otherwise CacheLoadTask
 * reads the cached file in the background, reports it if its status is OK, and then always
 * requests the network with the cached hash attached.
 */
package com.torvizo.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.concurrent.ExecutorService;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WKHttpClient {
    /**
     * Codes passed to ResponseCallback; cached JSON counts as usable only when its status field
     * equals STATUS_OK (0).
     */
    public static final int STATUS_CACHED = 1;
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_UNKNOWN = -2;

    /**
     * KEY_STATUS and KEY_HASH are read from cached JSON, and the hash is also sent as a request
     * parameter; KEY_ERROR is read from failure JSON.
     */
    public static final String KEY_STATUS = "status";
    public static final String KEY_HASH = "hash";
    public static final String KEY_ERROR = "error";

    /**
     * Tag that Logger attaches to each message.
     */
    public static final String TAG = "WKHttpClient";


    private static WKHttpClient instance;
    private static final String MSG_ALREADY_INITIALIZED = "Try to initialize WKHttpClient which had already been initialized before.";
    private static final String MSG_NULL_PARAMS = "WKHttpClient can not be initialized with null parameters";
    private static final String MSG_NOT_INITIALIZED = "WKHttpClient must be initialized before using";

    private static final String ASYNC_CLIENT_NAME = "WKAsyncHttpClient";

    private AsyncHttpClient asyncClient;
    private DiskCache diskCache;

    /**
     * Creates the single shared instance on first use, checking again inside the class lock so two
     * first callers do not both construct one.
     */
    public static WKHttpClient getInstance() {
        if (instance == null) {
            synchronized (WKHttpClient.class) {
                if (instance == null) {
                    instance = new WKHttpClient();
                }
            }
        }
        return instance;
    }

    protected WKHttpClient() {
    }

    public synchronized void init(DiskCache cache) {
        init(cache, null);
    }

    /**
     * A null cache throws even on a repeat call. Only the first call builds the client and stores
     * the cache; later calls log a warning and ignore both arguments, so the executor cannot be
     * swapped afterwards.
     */
    public synchronized void init(DiskCache cache, ExecutorService executorService) {
        if (cache == null) {
            throw new IllegalArgumentException(MSG_NULL_PARAMS);
        }
        if (asyncClient == null) {
            // Client on HTTP port 80 and HTTPS port 443; redirects are followed, relative ones
            // included.
            asyncClient = new AsyncHttpClient(true, 80, 443);
            asyncClient.setEnableRedirects(true, true);
            asyncClient.setUserAgent(ASYNC_CLIENT_NAME);
            // Without an executor the client keeps its default thread pool, which is also where
            // CacheFetchRunnable runs.
            if (executorService != null) {
                asyncClient.setThreadPool(executorService);
            }
            diskCache = cache;
        } else {
            Logger.warn(MSG_ALREADY_INITIALIZED);
        }
    }

    /**
     * Clears only the in-memory key index; files on disk stay, so exists and CacheLoadTask still
     * find them.
     */
    public void clearCache() {
        if (diskCache != null) {
            diskCache.clear();
        }
    }

    public void setUserAgent(String userAgent) {
        // Before init there is no client, and the call does nothing.
        if (asyncClient != null)
            asyncClient.setUserAgent(userAgent);
    }

    /**
     * init must have run, or an IllegalStateException is thrown.
     */
    private void ensureInitialized() {
        if (asyncClient == null) {
            throw new IllegalStateException(MSG_NOT_INITIALIZED);
        }
    }

    public void getWithCallback(final String url, final RequestParams params, final ResponseCallback callback, boolean withCache) {
        ensureInitialized();
        // withCache only decides whether the in-memory index is checked first. Both other branches
        // run CacheLoadTask, which reads the disk file whenever it exists, so cached JSON can be
        // reported even with withCache false.
        if (withCache) {
            // The key is the url alone, so params play no part in a hit. A hit replays the stored
            // bytes through CacheResponseHandler and sends no network request.
            if (diskCache.contains(url)) {
                Logger.debug("cache hit in request "+url);
                asyncClient.getThreadPool().submit(new CacheFetchRunnable(url, new CacheResponseHandler(callback), diskCache));
            } else {
                // The file read runs in the background and onCacheResult runs on the main thread,
                // as AsyncTask does.
                new CacheLoadTask(url, params, callback).execute();
            }
        } else {
            new CacheLoadTask(url, params, callback).execute();
        }
    }

    public void get(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
        // A plain network request with no cache lookup and no caching wrapper.
        getWithCache(url, params, handler, false);
    }

    public void getWithCache(final String url, final RequestParams params, final AsyncHttpResponseHandler handler, boolean withCache) {
        ensureInitialized();
        if (withCache) {
            // The lookup uses the url only, so requests that differ just in params share one
            // entry.
            if (diskCache.contains(url)) {
                Logger.debug("cache hit : "+url);
                asyncClient.getThreadPool().submit(new CacheFetchRunnable(url, handler, diskCache));
            } else {
                Logger.debug("cache miss : "+url);
                // On a miss the handler is wrapped in CachingResponseHandler, together with the
                // url and the cache.
                asyncClient.get(url, params, new CachingResponseHandler(url, handler, diskCache));
            }
        } else {
            Logger.debug("use normal get");
            asyncClient.get(url, params, handler);
        }
    }

    public void post(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
        ensureInitialized();
        asyncClient.post(url,params, handler);
    }
    
    public void post(final Context context,final String url, final RequestParams params, final ResponseHandlerInterface handler) {
        ensureInitialized();
        asyncClient.post(context, url, params, handler);
    }
    
    public void post(final Context context, final String url, final HttpEntity entity, final String contentType, final ResponseHandlerInterface handler) {
        ensureInitialized();
        asyncClient.post(context, url, entity, contentType, handler);
    }

    public void post(final Context context, final String url, final Header[] headers, RequestParams params, final String contentType, final ResponseHandlerInterface responseHandler) {
        ensureInitialized();
        asyncClient.post(context, url, headers, params, contentType, responseHandler);
    }
    
    public void delete(final String url, final FileAsyncHttpResponseHandler handler) {
        ensureInitialized();
        asyncClient.get(url, handler);
    }

    /**
     * 从网络请求jsonobject
     * 先从磁盘缓存里面读取，再发起请求
     */
    private class CacheLoadTask extends AsyncTask<Void, Void, JSONObject> {

        private final ResponseCallback callback;
        private final String url;
        private final RequestParams params;

        public CacheLoadTask(final String url, final RequestParams params, final ResponseCallback callback) {
            this.callback = callback;
            this.url = url;
            // A null params is replaced because onCacheResult adds the hash to it; a caller's own
            // RequestParams object is modified in the same way.
            this.params = params == null ? new RequestParams() : params;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            return loadFromCache(voids);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            onCacheResult(result);
        }

        /**
         * 从本地磁盘缓存中加载数据
         *
         * @param params 参数
         * @return 本地磁盘数据
         */
        protected JSONObject loadFromCache(final Void... params) {
            // Checks the file on disk rather than the key index, so entries survive clearCache. A
            // missing, oversized or unreadable file, text that is not a JSON object, or a parse
            // error all end in null.
            if (!TextUtils.isEmpty(url) && diskCache != null && diskCache.exists(url)) {
                byte[] data = diskCache.read(url);
                try {
                    return parseJson(data);
                } catch (Exception e) {
                }
            }
            return null;
        }

        protected void onCacheResult(JSONObject result) {

            String oldHash = "0";
            // A missing status defaults to STATUS_ERROR and is skipped. For example,
            // {"status":0,"hash":"h1"} is delivered with fromCache true, and h1 becomes the hash
            // that is sent.
            if (result != null && result.optInt(KEY_STATUS, STATUS_ERROR) == STATUS_OK) {
                Logger.debug("local cache exists, onSuccess : %s", url);
                callback.onSuccess(STATUS_OK, result, true);
                oldHash = result.optString(KEY_HASH, "0");
            }
            // 加载网络数据
            params.put(KEY_HASH, oldHash);
            Logger.debug("request network : %s", url+params.toString());
            // The network request always follows, with hash "0" when nothing usable was cached;
            // its reply goes to CacheRefreshResponseHandler.
            asyncClient.get(url, params, new CacheRefreshResponseHandler(url, callback, diskCache));
        }

        /**
         * 解析结果
         *
         * @param bytes 待解析的字节
         * @return json对象
         * @throws JSONException
         */
        protected JSONObject parseJson(byte[] bytes) throws JSONException {
            if (bytes != null) {
                // Decodes as UTF-8 and trims, then drops a leading byte-order mark U+FEFF, which
                // trim does not remove.
                String jsonStr = TextHttpResponseHandler.getResponseString(bytes, "UTF-8");
                if (jsonStr != null) {
                    jsonStr = jsonStr.trim();
                    if (jsonStr.startsWith("\uFEFF")) {
                        jsonStr = jsonStr.substring(1);
                    }
                    // Only text opening with { or [ is tokenized, and only a JSONObject is
                    // returned; a top-level array gives null, and malformed JSON throws
                    // JSONException.
                    if (jsonStr.startsWith("{") || jsonStr.startsWith("[")) {
                        Object obj = new JSONTokener(jsonStr).nextValue();
                        if (obj instanceof JSONObject) {
                            return (JSONObject) obj;
                        }
                    }
                }
            }
            return null;
        }
    }


    /**
     * 加载数据的请求的回调
     *
     */
    private static class CacheResponseHandler extends JsonHttpResponseHandler {

        ResponseCallback callback;

        public CacheResponseHandler(ResponseCallback cb) {
            callback = cb;
        }

        /**
         * Every success reports STATUS_OK with fromCache true, whatever the HTTP status code; all
         * three failure overloads report STATUS_ERROR. A null callback is ignored throughout.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (callback != null) {
                callback.onSuccess(STATUS_OK, response, true);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (callback != null) {
                // The message is the failure JSON's error field, or "unknown error" when there is
                // no JSON; a plain-text failure passes its response string on.
                if (errorResponse == null) {
                    callback.onFailure(STATUS_ERROR, "unknown error");
                } else {
                    callback.onFailure(STATUS_ERROR, errorResponse.optString(KEY_ERROR));
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            if (callback != null) {
                callback.onFailure(STATUS_ERROR, "unknown error");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (callback != null) {
                callback.onFailure(STATUS_ERROR, responseString);
            }
        }
    }

    /**
     * 缓存数据
     * @see CachingResponseHandler
     */
    private static class CacheFetchRunnable implements Runnable {

        private String url;
        private AsyncHttpResponseHandler callback;
        private DiskCache cache;

        public CacheFetchRunnable(String url, AsyncHttpResponseHandler callback, DiskCache cache) {
            this.url = url;
            this.callback = callback;
            this.cache = cache;
        }

        @Override
        public void run() {
            Logger.debug("fetch cache begins :" + url);
            // With a null handler or cache nothing is sent, not even the start and finish
            // messages.
            if (callback != null && cache != null) {
                // The start and finish messages bracket the response, as for a network reply.
                callback.sendStartMessage();
                // get checks the index again, so a key cleared after the hit check reads as null
                // and takes the failure path.
                byte[] body = cache.get(url);
                if (body != null) {
                    Logger.debug("fetch cache success :" + url);
                    // Replayed as HTTP 200 with no headers.
                    callback.sendSuccessMessage(200, new Header[0], body);
                } else {
                    // A failure is reported as HTTP 404 with an empty body.
                    callback.sendFailureMessage(404, new Header[0], new byte[0], new Throwable("error! hit disk cache but read file fail"));
                }
                callback.sendFinishMessage();
            }
        }
    }

}

/*
 * Decorates another AsyncHttpResponseHandler. It adds one side effect on success and forwards
 * every other callback unchanged, so the caller's handler sees the same sequence it would without
 * caching.
 */
package com.torvizo.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Response handler for WKHttpClient.getWithCache on a cache miss: a successful body is written to
 * the cache under the URL, then the wrapped handler gets the success; start, failure and finish
 * pass straight through.
 */
public class CachingResponseHandler extends AsyncHttpResponseHandler {
    private final String url;
    private final AsyncHttpResponseHandler handler;
    private final DiskCache cache;

    public CachingResponseHandler(String url, AsyncHttpResponseHandler handler, DiskCache cache) {
        this.url = url;
        this.handler = handler;
        this.cache = cache;
    }

    @Override
    public void onStart() {
        handler.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Written before delegating, so the wrapped handler's onSuccess can already rely on the
        // cached copy; failure bodies are never cached.
        cache.write(url, responseBody);
        handler.onSuccess(statusCode, headers, responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        handler.onFailure(statusCode, headers, responseBody, error);
    }

    @Override
    public void onFinish() {
        handler.onFinish();
    }
}

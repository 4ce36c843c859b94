/*
 * Fills the abstract success and failure callbacks with empty bodies; the activity argument is
 * taken but not kept, so the handler holds no reference to the screen.
 */
package com.torvizo.squaredance.player;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Reply of the recommend request; the screen has already counted the recommend, so nothing is
 * left to do.
 */
class NoOpResponseHandler extends AsyncHttpResponseHandler {

    NoOpResponseHandler(PlayerActivity a) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
    }
}

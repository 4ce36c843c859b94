/*
 * Fills the activity's shared playback state, playUrls and urlIndex, then plays the first URL and
 * arms the stall check.
 */
package com.torvizo.squaredance.player;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvizo.squaredance.api.JsonParser;

import org.apache.http.Header;

/**
 * Reply of the play request: a JSON array of URLs. The first is played and the stall check is
 * armed; no URL or a failed request closes the player with the parse error.
 */
class PlaylistResponseHandler extends AsyncHttpResponseHandler {
    final PlayerActivity activity;

    PlaylistResponseHandler(PlayerActivity a) {
        activity = a;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        // A null list and an empty list both end in showParseError, so nothing plays and no check
        // is armed.
        activity.playUrls = JsonParser.toStringList(JsonParser.parseJsonArray(bytes));
        if (activity.playUrls == null || activity.playUrls.isEmpty()) {
            activity.showParseError();
            return;
        }
        // The index is reset before playing, so the stall check counts from the first URL.
        activity.urlIndex = 0;
        activity.playUrl(activity.playUrls.get(0));
        // Armed only on success and after playback starts; the check fires on timerHandler
        // URL_SWITCH_DELAY ms later.
        activity.timerHandler.sendEmptyMessageDelayed(PlayerActivity.MSG_CHECK_PLAYBACK, PlayerActivity.URL_SWITCH_DELAY);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
        activity.showParseError();
    }
}

/*
 * Clears the preferences so the manifest value is found and stored, then overrides the stored
 * value to show that it wins and appears in VideoApi's common query parameters.
 */
package com.torvizo.prefs;

import static org.junit.Assert.assertEquals;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.api.VideoApi;

import org.junit.Test;

public class ChannelHelperTest extends AppTestBase {

    @Test
    public void channelIsKeptOnceFoundAndSentWithEveryApiCall() {
        app.getSharedPreferences(Prefs.PREFERENCES_NAME, 0).edit().clear().commit();
        assertEquals("official", ChannelHelper.getChannel(app));
        assertEquals("official", Prefs.getString(app, Prefs.CHANNEL_KEY));

        Prefs.putString(app, Prefs.CHANNEL_KEY, "store7");
        assertEquals("store7", ChannelHelper.getChannel(app));
        assertEquals("c=store7&v=102", VideoApi.getInstance().buildCommonParams(app));
    }
}

/*
 * Launches the about screen, checks its version line, then taps the update check and expects the
 * toast carrying the no-update string.
 */
package com.torvizo.squaredance.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AboutActivityTest extends AppTestBase {

    @Test
    public void showsTheVersionAndTheUpdateCheckAnswer() {
        AboutActivity activity = launch(AboutActivity.class);
        assertEquals("Version 1.1.2", ((TextView) activity.findViewById(R.id.section_version)).getText().toString());

        activity.findViewById(R.id.tv_check_update).performClick();
        // The toast appears only after the check completes, so reading it straight after the click
        // could still give null.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.txt_no_update), ShadowToast.getTextOfLatestToast());
    }
}

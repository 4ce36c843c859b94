/*
 * Click listener that finishes the given BaseActivity; it serves as the custom action bar's back
 * button.
 */
package com.torvizo.squaredance.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final BaseActivity activity;

    BackClickListener(BaseActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

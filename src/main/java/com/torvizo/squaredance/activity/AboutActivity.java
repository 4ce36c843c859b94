/*
 * Shows the about screen with the current version name and lets the user start an update check by
 * tapping the check-update text. The result of the check goes to an AboutUpdateListener instead of
 * the update library's automatic popup.
 */
package com.torvizo.squaredance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.util.UmengConfig;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setTitle(getString(R.string.about));
        setContentView(R.layout.activity_about);

        TextView updateTV = (TextView) findViewById(R.id.tv_check_update);
        TextView versionTV = (TextView) findViewById(R.id.section_version);

        versionTV.setText(getString(R.string.txt_current_version, UmengConfig.getVersionName(this)));

        updateTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_update:
                // Both settings are made before update(this) so they apply to the check it starts.
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(new AboutUpdateListener(this));
                UmengUpdateAgent.update(this);
                break;
        }
    }

}

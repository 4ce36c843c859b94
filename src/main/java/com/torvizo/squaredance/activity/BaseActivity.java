/*
 * Base activity that swaps the support action bar for a custom layout and sends title and
 * function-button calls to that layout's views. onCreate installs the custom view, looks up the
 * root, title, function text and back image, and wires the back image to finish the activity. The
 * title overrides write to a view found in onCreate, so subclasses must call super.onCreate before
 * setting a title.
 */
package com.torvizo.squaredance.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvizo.squaredance.R;

public class BaseActivity extends AppCompatActivity {

    private RelativeLayout actionBarRoot;
    private TextView titleText;
    private TextView functionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the custom-view option is set, so the default title and home icon are not shown.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        // Zero elevation removes the shadow under the action bar.
        getSupportActionBar().setElevation(0.0f);

        actionBarRoot = (RelativeLayout) findViewById(R.id.action_bar_root);
        titleText = (TextView) findViewById(R.id.action_bar_title);
        // Every function setter below checks this view for null, so a layout without it is
        // tolerated.
        functionText = (TextView) findViewById(R.id.action_bar_function);
        ImageView backImage = (ImageView) findViewById(R.id.action_bar_back);

        backImage.setOnClickListener(new BackClickListener(this));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleText.setText(titleId);
    }

    @Override
    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setActionBarBackground(int newColor) {
        // -1 selects the default R.color.action_bar_bg colour; because opaque white is also the
        // int -1, passing that colour gets the default instead.
        if (-1 != newColor) {
            actionBarRoot.setBackgroundColor(newColor);
        } else {
            actionBarRoot.setBackgroundColor(getResources().getColor(R.color.action_bar_bg));
        }
    }

    public void setFunctionClickListener(View.OnClickListener clickListener) {
        if (null != functionText) {
            functionText.setOnClickListener(clickListener);
        }
    }

    public void setFunctionBackground(int newBackgroundId) {
        if (null != functionText) {
            functionText.setBackgroundResource(newBackgroundId);
        }
    }

    public void setFunctionText(String text) {
        if (null != functionText) {
            // Setting text always makes the view visible, undoing an earlier GONE or INVISIBLE.
            functionText.setVisibility(View.VISIBLE);
            functionText.setText(text);
        }
    }

    public void setFunctionVisibility(int visibility) {
        if (null != functionText) {
            functionText.setVisibility(visibility);
        }
    }

    public void setFunctionTextColor(int textColor) {
        if (null != functionText) {
            functionText.setTextColor(textColor);
        }
    }

}

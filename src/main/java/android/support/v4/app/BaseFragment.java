/*
 * Declares four abstract hooks over BaseFragment2 and keeps no state, so each tab's title, bar
 * buttons and click handling live wholly in its subclass.
 */
package android.support.v4.app;

import android.view.View;

/**
 * Base of the main screen's tabs: each names the bar's title and button texts (string ids, -1
 * hides the view) and handles the bar button clicks that MainActivity forwards.
 */
public abstract class BaseFragment extends BaseFragment2 {

    public abstract int getTitle();

    public abstract int getLeftBtnTxt();

    public abstract int getRightBtnTxt();

    public abstract void onClick(View v);
}

/*
 * RadioButton used as a TabGroup tab: every constructor chains to the three-argument one, which
 * centres the label and makes the button clickable and focusable.
 */
package com.torvizo.squaredance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

public class TabButton extends RadioButton {

	public TabButton(Context context) {
		this(context, null);
	}

	public TabButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textStyle);
	}

	public TabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setFocusable(true);
	}

}

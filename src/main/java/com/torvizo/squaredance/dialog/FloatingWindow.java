/*
 * Shows an inflated layout as a separate application window through WindowManager and tracks
 * whether it is attached, so show and hide can each be called repeatedly. inflateView creates the
 * KeyEventLayout root that show adds and hide removes.
 */
package com.torvizo.squaredance.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.torvizo.squaredance.R;
import com.torvizo.squaredance.view.KeyEventLayout;

/**
 * A view added straight to the WindowManager, outside any Activity layout. Call inflateView before
 * show or setKeyUpListener.
 */
public class FloatingWindow {
    private Context context;
    private WindowManager windowManager;
    /**
     * True only after addView succeeds and until removeView succeeds; it guards both show and
     * hide.
     */
    private boolean shown;
    private View rootView;
    public KeyEventLayout popupView;


    public FloatingWindow(Context context)  {
        this.context = context;
    }

    /**
     * 加载窗口的布局
     *
     * @param resId 资源ID
     * @return rootView
     */
    public View inflateView(int resId) {
        // Inflating with a non-null parent attaches the layout to popupView and returns popupView,
        // so rootView and popupView are the same view.
        popupView = new KeyEventLayout(context);
        rootView = LayoutInflater.from(context).inflate(resId, popupView);
        return rootView;
    }

    /**
     * 显示窗口
     */
    public void show() {
        // The params are rebuilt on each call, but the window is only added when it is not already
        // shown.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        //置于顶层且不拦截按钮事件
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = R.style.anim_view;
        // Top-left gravity with x and y at 0 and full width pins the window to the top edge.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        if (!shown) {
            try {
                windowManager.addView(rootView, layoutParams);
                shown = true;
            } catch (Exception e) {
                shown = false;
            }
        }
    }

    /**
     * 隐藏窗口
     */
    public void hide() {
        if (rootView != null && shown) {
            try {
                windowManager.removeView(rootView);
                shown = false;
            } catch (Exception e) {
                shown = true;
            }
        }
    }

    public void setKeyUpListener(KeyEventLayout.KeyUpListener onKeyUpListener) {
        if (onKeyUpListener != null)
            popupView.setOnKeyUpListener(onKeyUpListener);
    }
}

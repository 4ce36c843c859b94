/*
 * Builds a yes/no dialog fragment from strings and a flag stored in its arguments, then reports
 * the user's choice to an optional DialogCallback. Each newInstance overload packs the title,
 * message, button texts and flag into the argument bundle. onCreate sets the style, onCreateDialog
 * drops the title bar, onCreateView reads the bundle into the views, and onStart turns off
 * background dimming. Each of the four clickable views dismisses the dialog after calling the
 * callback, and any touch reaching the root view dismisses it without a callback.
 */
package com.torvizo.squaredance.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvizo.squaredance.R;

/**
 * 自定义的确认弹出框，默认如下代码生成：
 * ConfirmDialog.newInstance(title,message,yesTxt,cancelTxt);
 * 传入false时隐藏图标和Message:
 * ConfirmDialog.newInstance(title,message,yesTxt,cancelTxt, false);
 * 支持自定义flag标记项目，如隐藏图标或者Message:
 * ConfirmDialog.newInstance(title, message, yesText, cancelText, ConfirmDialog.FLAG_HIDE_ICON | ConfirmDialog.FLAG_HIDE_MESSAGE);
 */
public class ConfirmDialog extends DialogFragment implements View.OnClickListener{
    /**
     * Bundle keys written by the newInstance overloads and read back in onCreateView.
     */
    private static final String KEY_TITLE = "title";

    //Dialog 样式标记
    public static final int FLAG_HIDE_MESSAGE = 2; //隐藏Message
    /**
     * The flags are separate bits, so they combine with |: 2 | 8 = 10 hides both the message and
     * the icon.
     */
    public static final int FLAG_HIDE_ICON = 8; //隐藏Icon

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_YES_TEXT = "yes_btn_text";
    private static final String KEY_CANCEL_TEXT = "cancel_btn_text";
    private static final String KEY_EXIT_TEXT = "exit_btn_text";
    private static final String KEY_FLAG = "flag";
    /**
     * View fields are filled in onCreateView and stay null before it runs.
     */
    TextView okButton;
    TextView cancelButton;
    /**
     * Optional; when null, clicks only dismiss the dialog.
     */
    DialogCallback callback;
    TextView titleView;
    TextView messageView;
    FrameLayout yesLayout;
    FrameLayout cancelLayout;

    /**
     * 生成确认弹出窗口
     *
     * @param title       标题
     * @param message     提示信息
     * @param ok_btn_txt  ok按钮文本
     * @param cancel_text 取消按钮文本
     * @return ConfirmDialog
     */
    public static ConfirmDialog newInstance(String title, String message, String ok_btn_txt, String cancel_text) {
        ConfirmDialog fragment = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_YES_TEXT, ok_btn_txt);
        bundle.putString(KEY_CANCEL_TEXT, cancel_text);
        // Flag 0 keeps the message visible and the ok button's drawables in place.
        bundle.putInt(KEY_FLAG, 0x0);
        fragment.setArguments(bundle);

        return fragment;

    }

    public static ConfirmDialog newInstance(String title, String message, String ok_btn_txt, String cancel_text, boolean dark) {
        ConfirmDialog fragment = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_YES_TEXT, ok_btn_txt);
        bundle.putString(KEY_CANCEL_TEXT, cancel_text);
        fragment.setArguments(bundle);
        // dark = false hides the message and the icon; dark = true shows both.
        bundle.putInt(KEY_FLAG, dark ? 0 : FLAG_HIDE_MESSAGE | FLAG_HIDE_ICON);

        return fragment;

    }

    /**
     * Takes any mix of FLAG_ bits; onCreateView tests only bits 2 and 8 and ignores the rest.
     */
    public static ConfirmDialog newInstance(String title, String message, String yesText, String cancelText, int flag) {
        ConfirmDialog fragment = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_YES_TEXT, yesText);
        bundle.putString(KEY_CANCEL_TEXT, cancelText);
        fragment.setArguments(bundle);
        bundle.putInt(KEY_FLAG, flag);

        return fragment;
    }

    /**
     * Set this before the user can click; the callback is a plain field and is not stored in the
     * arguments bundle.
     */
    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_confirm, container, false);
        v.setOnTouchListener(new DismissOnTouchListener(this));
        okButton = (TextView) v.findViewById(R.id.btn_ok);
        cancelButton = (TextView) v.findViewById(R.id.btn_cancel);
        titleView = (TextView) v.findViewById(R.id.tv_title);
        messageView = (TextView) v.findViewById(R.id.tv_info);
        yesLayout = (FrameLayout) v.findViewById(R.id.ll_yes);
        cancelLayout = (FrameLayout) v.findViewById(R.id.ll_cancel);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString(KEY_TITLE);
            String message = bundle.getString(KEY_MESSAGE);
            String yes = bundle.getString(KEY_YES_TEXT);
            String cancel = bundle.getString(KEY_CANCEL_TEXT);
            // A missing flag key reads as 0, which shows the message and keeps the icon.
            int flag = bundle.getInt(KEY_FLAG, 0);
            if ((flag & FLAG_HIDE_MESSAGE) == 0) {
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
            // Hiding the icon only clears the ok button's compound drawables; the cancel button is
            // untouched.
            if((flag & FLAG_HIDE_ICON) > 0) {
                okButton.setCompoundDrawables(null, null, null, null);
            }
            messageView.setText(message);
            titleView.setText(title);
            okButton.setText(yes);
            cancelButton.setText(cancel);
        }
        // Listeners are set even when there are no arguments, so the dialog still dismisses on
        // click.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        yesLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog's content is set, which
        // happens later in the DialogFragment lifecycle.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, so it sits in onCreate rather than in
        // onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.FullscreenTheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A dim amount of 0 with FLAG_DIM_BEHIND leaves the content behind the dialog undimmed.
        layoutParams.dimAmount = 0;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // btn_ok and ll_yes confirm, while btn_cancel and ll_cancel cancel. The callback runs
        // before dismissAllowingStateLoss, which also works after the host has saved its state.
        switch (view.getId()) {
            case R.id.btn_ok:
                if (callback != null) {
                    callback.onConfirm();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.btn_cancel:
                if (callback != null) {
                    callback.onCancel();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.ll_cancel:
                if (callback != null) {
                    callback.onCancel();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.ll_yes:
                if (callback != null) {
                    callback.onConfirm();
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    public interface DialogCallback {
         void onConfirm();
         void onCancel();
    }
}

/*
 * AlertDialog whose layout, window background and width are set through chained setters and
 * applied once in onCreate, after which the listener binds the views.
 */
package com.valrovan.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义布局的对话框: 布局, 背景, 宽度占屏幕的比例, 能否取消;
 * 布局建好后交给 DialogViewListener 绑定控件.
 */
public class NiceDialog extends AlertDialog {
    private float mScreenWidthPercent;
    private int mLayoutRes;
    private int mBackgroundRes;
    private DialogViewListener mDialogViewListener;

    public interface DialogViewListener {
        void bindViewListener(NiceDialog dialog);
    }

    public NiceDialog(Context context) {
        super(context);
    }

    /**
     * Fraction of the screen width: for example, 0.8 on a screen 1080 pixels wide gives a dialog
     * 864 pixels wide.
     */
    public NiceDialog setScreenWidthPercent(float percent) {
        mScreenWidthPercent = percent;
        return this;
    }

    public NiceDialog setLayoutRes(int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    public NiceDialog setBackgroundRes(int backgroundRes) {
        mBackgroundRes = backgroundRes;
        return this;
    }

    public NiceDialog setCancel(boolean cancel) {
        setCancelable(cancel);
        return this;
    }

    public NiceDialog setDialogViewListener(DialogViewListener listener) {
        mDialogViewListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setters must run before the dialog is first shown, because onCreate reads the fields
        // only once.
        setContentView(mLayoutRes);
        Window window = getWindow();
        window.setBackgroundDrawableResource(mBackgroundRes);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * mScreenWidthPercent);
        window.setAttributes(params);
        // Called unconditionally, so a DialogViewListener must be set; it runs after
        // setContentView, so views can be found by id.
        mDialogViewListener.bindViewListener(this);
    }
}

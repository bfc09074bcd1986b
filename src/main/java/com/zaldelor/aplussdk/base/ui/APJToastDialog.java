/*
 * A single message dialog is shared through a static field, so only one is created at a time.
 * showToast(String) moves to the main thread and uses the current activity. showToast(Activity,
 * String) either creates and shows the dialog and schedules its dismissal 2500 ms later, or, if
 * one is already up, replaces its text. onDismiss clears the static field so the next call builds
 * a new dialog.
 */
package com.zaldelor.aplussdk.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

/**
 * 用于提示玩家信息
 */
public class APJToastDialog extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * Non-null from creation until the dialog is dismissed.
     */
    private static APJToastDialog toaster;
    private String msg;
    private APJBorderTextView toast_tv;

    public APJToastDialog(Activity context, String msg) {
        super(context);
        this.msg = msg;
    }

    /**
     * 静态提醒器
     */
    public static void showToast(String msg) {
        APJDeviceUtil.mainThread(() -> {
            Activity activity = APJDeviceUtil.getActivity();
            if (activity != null) {
                // With no current activity the message is dropped.
                showToast(activity, msg);
            }
        });

    }

    /**
     * 显示提示
     */
    public static void showToast(Activity activity, String msg) {
        try {
            if (toaster == null) {
                toaster = new APJToastDialog(activity, msg);
                toaster.show();
                // The timer starts only when a dialog is created, and a replaced message does not
                // restart it. With a first toast at 0 ms and a second at 2000 ms, the second text
                // stays visible for about 500 ms.
                APJDeviceUtil.delay(2500, () -> {
                    try {
                        if (toaster != null) {
                            toaster.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                toaster.setText(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setText(String msg) {
        this.msg = msg;
        // toast_tv is bound in onCreate.
        toast_tv.setText(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apj_toast_layout);
        toast_tv = findViewById(R.id.toast_tv);
        // The message stored by the constructor is applied once the view exists.
        toast_tv.setText(msg);
        APJBaseFragment.resetCenterWindow(getWindow());
        setCanceledOnTouchOutside(false);
        // Touches and the back key cannot close it; the delayed dismiss does.
        setCancelable(false);
        setOnDismissListener(this);

        if (toast_tv != null)
            if (APJDeviceUtil.isDarkMode()) {
                toast_tv.setInnerColor(Color.GRAY);
                toast_tv.setTextColor(Color.WHITE);
            }
    }

    @Override
    public void setContentView(int layoutResID) {
        try {
            if (getWindow() != null) {
                // Window features must be requested before content is added, so this runs before
                // super.setContentView.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Only landscape mode hides the status bar.
                if (!APJHttp.getSdkParam().isPortrait()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setContentView(layoutResID);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if (toaster != null){
            toaster = null;
        }
    }
}

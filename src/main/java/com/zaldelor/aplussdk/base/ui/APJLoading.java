/*
 * Keeps a single static dialog that blocks the screen while work runs. showLoading creates and
 * shows it unless one already exists, and dismissLoading closes it and clears the reference. Both
 * do their check and assignment inside one task handed to APJDeviceUtil.mainThread.
 */
package com.zaldelor.aplussdk.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;

/**
 * The SDK's blocking loading indicator. One shared instance: a show while it is up does nothing,
 * and one dismiss closes it.
 */
public class APJLoading extends Dialog {

    /**
     * Null whenever no indicator is up; it is the only state the two static methods share.
     */
    private static APJLoading loading;

    public APJLoading(Activity context) {
        super(context);
    }

    public static void showLoading() {
        showLoading(APJDeviceUtil.getActivity());
    }

    public static void showLoading(Activity activity) {
        APJDeviceUtil.mainThread(() -> {
            if (loading != null || activity == null) {
                return;
            }
            try {
                loading = new APJLoading(activity);
                loading.show();
            } catch (Exception e) {
                // Left null after a failed show so a later call can try again, instead of finding
                // an indicator that never appeared.
                loading = null;
                e.printStackTrace();
            }
        });
    }

    public static void dismissLoading() {
        APJDeviceUtil.mainThread(() -> {
            if (loading == null) {
                return;
            }
            try {
                loading.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so the next showLoading is not blocked.
            loading = null;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.apj_loading_layout);
        APJBaseFragment.resetCenterWindow(getWindow());
        setCanceledOnTouchOutside(false);
        // Neither the back key nor a tap outside can close it.
        setCancelable(false);
    }
}

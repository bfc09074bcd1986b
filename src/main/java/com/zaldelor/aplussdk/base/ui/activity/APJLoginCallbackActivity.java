/*
 * A transparent activity with no animations passes the incoming intent's URL to
 * APJLoginUtil.processCrSchemeUrl and finishes within onCreate. It also offers a static helper
 * that turns a window into a transparent overlay filling the screen.
 */
package com.zaldelor.aplussdk.base.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

/**
 * 授权UI界面
 */
public class APJLoginCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apjlogin_callback);
        // The transparent background keeps the short-lived screen from showing.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        overridePendingTransition(0, 0);
        // getData returns null when the intent carries no URL, and that null is passed through as
        // it is.
        APJLoginUtil.processCrSchemeUrl(getIntent().getData());
        finish();
    }


    @Override
    public void onStart() {
        super.onStart();
        resetCenterWindow(getWindow());
    }

    /**
     * A null window is ignored, and any exception is printed instead of thrown.
     */
    public static void resetCenterWindow(Window window) {
        if (window == null) return;
        //center
        try {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Only landscape mode gets fullscreen and cutout drawing.
            if (!APJHttp.getSdkParam().isPortrait()) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // A dim amount of 0 leaves whatever is behind the window undimmed.
            attributes.dimAmount = 0F;// 半透明浮层灰色度
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.windowAnimations = R.style.DialogAnimation;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(attributes);
            View topView = window.getDecorView();
            if (null != topView) {
                // Clearing the decor padding lets the content reach the window edges.
                topView.setPadding(0, 0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}

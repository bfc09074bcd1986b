package com.zaldelor.aplussdk.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;

/**
 * Top bar of the SDK dialogs: logo, and a back and a close button that stay hidden until asked
 * for.
 */
public class APJNavView extends FrameLayout {

    private final ImageView back_img;
    private final ImageView close_img;

    public APJNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.apj_nav_view_layout, this);
        back_img = findViewById(R.id.back_img);
        close_img = findViewById(R.id.close_img);
        if (APJDeviceUtil.isDarkMode()) {
            ImageView logo_img = findViewById(R.id.logo_img);
            logo_img.setImageResource(R.drawable.logo_white);
        }
    }

    // The listener tells the buttons apart by their ids, back_img and close_img.
    public void setNavTapListener(View.OnClickListener listener) {
        back_img.setOnClickListener(listener);
        close_img.setOnClickListener(listener);
    }

    public void showBackButton() {
        back_img.setVisibility(VISIBLE);
    }

    public void showCloseButton() {
        close_img.setVisibility(VISIBLE);
    }
}

/*
 * A base for the SDK's activities that draws edge to edge, wraps each subclass layout in a shared
 * frame with a title and back button, and filters clicks. onCreate sets the window flags before
 * super.onCreate. setContentView inflates the frame and places the subclass layout inside it.
 * onClick debounces taps, handles back, and passes the rest to onViewTaped. Opening and finishing
 * use slide animations.
 */
package com.zaldelor.aplussdk.base.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.zaldelor.aplussdk.R;

/**
 * 所有APJ的Activity基类
 */
public class APJBaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so the 500 ms debounce is shared across every instance and subclass.
     */
    private static long PreTapTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Feature requests must come before any content is set, so this precedes super.onCreate.
        setFullScreen();// 让应用主题内容占用系统状态栏的空间
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.bottom_in, R.anim.stable);
    }

    /**
     * 让应用主题内容占用系统状态栏的空间
     * 注： ContentView 背景定要控制在状态栏之上
     */
    private void setFullScreen() {
        try {
            Window window = getWindow();
            if (window != null) {
                supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                WindowCompat.setDecorFitsSystemWindows(window, false);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Content may extend into a display cutout on the short edges.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TextView title_tv;
    private ImageView back_img;
    private RelativeLayout activity_layout;

    @Override
    public void setContentView(int layoutResID) {
        // The requested layout is never set directly; it is inflated as a child of activity_layout
        // inside the shared frame.
        super.setContentView(R.layout.apj_activity_base);
        this.title_tv = findViewById(R.id.title_tv);
        this.back_img = findViewById(R.id.back_img);
        this.activity_layout = findViewById(R.id.activity_layout);
        back_img.setOnClickListener(this);
        LayoutInflater.from(this).inflate(layoutResID, activity_layout);
    }

    public void setTitle(String title) {
        // title_tv is null until setContentView has run, so an earlier call does nothing.
        if (title_tv != null) {
            title_tv.setText(title);
        }
    }


    @Override
    public final void onClick(View v) {
        // PreTapTime changes only on accepted taps: a tap at 1000 ms is accepted, 1300 ms is
        // ignored, and 1500 ms is accepted.
        if (System.currentTimeMillis() - PreTapTime < 500) return;
        PreTapTime = System.currentTimeMillis();
        if (v.getId() == R.id.back_img) {
            finish();
            return;
        }
        onViewTaped(v);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation must follow super.finish to apply to this transition.
        overridePendingTransition(R.anim.stable, R.anim.bottom_out);
    }

    protected void onViewTaped(View view) {

    }
}

package com.zaldelor.aplussdk.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;

/**
 * A full-size overlay that shows a short hint bubble just below an input item. It takes no
 * touches except on the bubble itself, which closes it.
 */
public class APJBubbleView extends FrameLayout {

    public interface PasswordHintListener {
        void passwordHintIconTaped(APJInputItem inputItem);
    }

    private final LinearLayout bubble_container;
    private final TextView text_tv;
    private final Runnable hideTask;

    public APJBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bubble_view_layout, this);
        bubble_container = findViewById(R.id.bubble_container);
        text_tv = findViewById(R.id.text_tv);
        hideTask = () -> bubble_container.setVisibility(GONE);
        bubble_container.setOnClickListener(v -> hideTask.run());
    }

    /**
     * Shows the hint under inputItem for 3 seconds; a second call restarts the time.
     */
    public void showBubbleHint(String hint, APJInputItem inputItem) {
        text_tv.setText(hint);
        int[] own = new int[2];
        int[] target = new int[2];
        getLocationInWindow(own);
        inputItem.getLocationInWindow(target);
        bubble_container.setTranslationX(target[0] - own[0]);
        bubble_container.setTranslationY(target[1] - own[1] + inputItem.getHeight());
        bubble_container.setVisibility(VISIBLE);
        removeCallbacks(hideTask);
        postDelayed(hideTask, 3000);
    }
}

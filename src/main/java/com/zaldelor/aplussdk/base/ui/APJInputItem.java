/*
 * Inflates an input row and configures it once from its attributes: the icon, a placeholder
 * resolved as a language key, and email or password input with an optional hint icon and send-code
 * button. Taps on the hint icon and the code button are forwarded to listeners that the owning
 * screen sets. sendVerifyCode requests a code through APJHttp and, on success, runs a
 * once-per-second countdown on the view's own message queue before enabling the button again. The
 * countdown state lives in a single countDown field.
 */
package com.zaldelor.aplussdk.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJSendCodeType;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.network.wrapper.APJSendCodeListener;

/**
 * One input row of the SDK dialogs: icon, text field, and either a password hint icon or a
 * send-code button, as the layout's attributes choose.
 */
public class APJInputItem extends FrameLayout implements View.OnClickListener {

    /**
     * Length of the wait after a code is sent; during the wait the button shows the seconds
     * remaining.
     */
    private static final int CountDownSeconds = 60;

    private final EditText edit_tv;
    private final ImageView right_icon;
    private final TextView code_bt;
    private APJBubbleView.PasswordHintListener passwordHintListener;
    private SendCodeTapListener sendCodeTapListener;
    /**
     * Seconds left in the current countdown; changed only on the main thread, by the success
     * callback and countDownTick.
     */
    private int countDown;

    public APJInputItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.input_item_view, this);
        ImageView icon_img = findViewById(R.id.icon_img);
        edit_tv = findViewById(R.id.edit_tv);
        right_icon = findViewById(R.id.right_icon);
        code_bt = findViewById(R.id.code_bt);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.APJInputItem);
        // A value of 0 means no icon attribute was set, and the layout's own image is kept.
        int icon = a.getResourceId(R.styleable.APJInputItem_icon, 0);
        String placeholder = a.getString(R.styleable.APJInputItem_placeholder);
        boolean useEmail = a.getBoolean(R.styleable.APJInputItem_useEmail, false);
        boolean usePassword = a.getBoolean(R.styleable.APJInputItem_usePassword, false);
        boolean useSendButton = a.getBoolean(R.styleable.APJInputItem_useSendButton, false);
        a.recycle();

        if (icon != 0) {
            icon_img.setImageResource(icon);
        }
        // The placeholder names a language key; a text that is no key is shown as it is.
        if (placeholder != null) {
            String text = APJLanguageUtil.getString(placeholder);
            edit_tv.setHint(APJStringUtil.isEmpty(text) ? placeholder : text);
        }
        if (useEmail) {
            edit_tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        // When both useEmail and usePassword are set, this later call wins and the field becomes a
        // password field.
        if (usePassword) {
            edit_tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Setting a password input type switches the field to a monospace typeface, so the
            // default typeface is restored afterwards.
            edit_tv.setTypeface(Typeface.DEFAULT);
            right_icon.setVisibility(VISIBLE);
            right_icon.setOnClickListener(this);
        }
        if (useSendButton) {
            code_bt.setText(APJLanguageUtil.getString("send_code"));
            code_bt.setVisibility(VISIBLE);
            code_bt.setOnClickListener(this);
        }
    }

    public String getText() {
        // Returns the text exactly as typed, with no trimming.
        return edit_tv.getText().toString();
    }

    public void setText(String text) {
        edit_tv.setText(text);
    }

    public void setPlaceholderKey(String key) {
        // Unlike the constructor's placeholder handling, this uses the lookup result without
        // falling back to the key text.
        edit_tv.setHint(APJLanguageUtil.getString(key));
    }

    public void setPasswordHintListener(APJBubbleView.PasswordHintListener listener) {
        this.passwordHintListener = listener;
    }

    public void setSendCodeTapedListener(SendCodeTapListener listener) {
        this.sendCodeTapListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both listeners are optional; a tap with no listener set does nothing.
        if (v.getId() == R.id.right_icon) {
            if (passwordHintListener != null)
                passwordHintListener.passwordHintIconTaped(this);
        } else if (v.getId() == R.id.code_bt) {
            if (sendCodeTapListener != null)
                sendCodeTapListener.sendCodeTaped();
        }
    }

    /**
     * Asks the server to mail a code. The button stays disabled while the request runs and, after
     * a sent code, counts down 60 seconds before it can send again.
     */
    public void sendVerifyCode(APJSendCodeType codeType, String email) {
        // The button is disabled before the request, so repeated taps cannot send a second request
        // while the first is in flight.
        code_bt.setEnabled(false);
        APJLoading.showLoading();
        APJHttp.sendVerifyCode(codeType, email, new APJSendCodeListener() {
            @Override
            public void onSuccess() {
                APJLoading.dismissLoading();
                // Switching to the main thread before touching the button keeps view access on the
                // UI thread, whichever thread the listener runs on.
                APJDeviceUtil.mainThread(() -> {
                    countDown = CountDownSeconds;
                    // Example: starting at 60, the ticks show 60s down to 1s over 60 seconds, and
                    // the 61st tick restores the label and enables the button.
                    countDownTick();
                });
            }

            @Override
            public void onFail(int code, String msg) {
                APJLoading.dismissLoading();
                // A failure enables the button again at once, with no countdown, and the message
                // is shown as a toast as received.
                APJDeviceUtil.mainThread(() -> code_bt.setEnabled(true));
                APJToastDialog.showToast(msg);
            }
        });
    }

    private void countDownTick() {
        if (countDown > 0) {
            // Shows the seconds left, then decrements the count and schedules the next tick one
            // second later on this view.
            code_bt.setText(countDown + "s");
            countDown--;
            postDelayed(this::countDownTick, 1000);
        } else {
            // The label is restored from the language key, so it follows the current language.
            code_bt.setText(APJLanguageUtil.getString("send_code"));
            code_bt.setEnabled(true);
        }
    }
}

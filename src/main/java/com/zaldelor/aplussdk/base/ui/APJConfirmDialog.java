/*
 * Keeps at most one confirm dialog in a static field and drives it through static methods that
 * each hop to the main thread via APJDeviceUtil.mainThread. show builds a new instance and stores
 * the texts and listener in fields before showing it; onCreate then inflates the layout and copies
 * those fields into the views through refresh. update and the loading methods act on the stored
 * instance only if one exists. Button taps go straight to the listener and never close the dialog
 * themselves.
 */
package com.zaldelor.aplussdk.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJConfirmAndCancelListener;

/**
 * A question with a confirm and a cancel button. One shared instance; the listener decides what
 * each button does, and only dismissDialog closes it.
 */
public class APJConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds the open dialog or null; it is read and written only inside main-thread tasks, and
     * reset to null on dismissal or when showing fails.
     */
    private static APJConfirmDialog confirmDialog;

    private String title, content, confirmText, cancelText;
    private APJConfirmAndCancelListener listener;
    private TextView title_tv, content_tv;
    private APJBorderTextView confirm_bt, cancel_bt;
    private View loading_view;

    public APJConfirmDialog(Activity context) {
        super(context);
    }

    public static void show(String title, String content, APJConfirmAndCancelListener listener) {
        // The button labels come from the language keys confirm and cancel, looked up at call
        // time.
        show(title, content, APJLanguageUtil.getString("confirm"), APJLanguageUtil.getString("cancel"), listener);
    }

    /**
     * A dialog still open is replaced by the new one.
     */
    public static void show(String title, String content, String confirmText, String cancelText, APJConfirmAndCancelListener listener) {
        APJDeviceUtil.mainThread(() -> {
            Activity activity = APJDeviceUtil.getActivity();
            // With no current activity, nothing is shown and the listener is never called.
            if (activity == null) {
                return;
            }
            // The old dialog is closed before the field is overwritten, so no earlier instance is
            // left showing without a reference.
            dismissNow();
            try {
                confirmDialog = new APJConfirmDialog(activity);
                confirmDialog.title = title;
                confirmDialog.content = content;
                confirmDialog.confirmText = confirmText;
                confirmDialog.cancelText = cancelText;
                confirmDialog.listener = listener;
                // Showing triggers onCreate, which reads the fields set just above; setting them
                // after this call would leave the first render without texts.
                confirmDialog.show();
            } catch (Exception e) {
                // If creating or showing throws, the field is cleared so later calls see no
                // dialog.
                confirmDialog = null;
                e.printStackTrace();
            }
        });
    }

    /**
     * Changes the open dialog's content, confirm text and listener; title and cancel stay.
     */
    public static void update(String content, String confirmText, APJConfirmAndCancelListener listener) {
        APJDeviceUtil.mainThread(() -> {
            if (confirmDialog != null) {
                confirmDialog.content = content;
                confirmDialog.confirmText = confirmText;
                confirmDialog.listener = listener;
                // refresh rewrites all four views from the fields, so the unchanged title and
                // cancel text are simply set again.
                confirmDialog.refresh();
            }
        });
    }

    public static void dismissDialog() {
        APJDeviceUtil.mainThread(APJConfirmDialog::dismissNow);
    }

    /**
     * Must run on the main thread; callers reach it through dismissDialog or from inside show's
     * main-thread task.
     */
    private static void dismissNow() {
        if (confirmDialog != null) {
            try {
                confirmDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The field is cleared even when dismiss throws, so a failed dismissal does not block
            // the next show.
            confirmDialog = null;
        }
    }

    /**
     * Shows the progress inside the dialog; the buttons take no taps until dismissLoading.
     */
    public static void showLoading() {
        APJDeviceUtil.mainThread(() -> {
            if (confirmDialog != null) {
                confirmDialog.setLoading(true);
            }
        });
    }

    public static void dismissLoading() {
        APJDeviceUtil.mainThread(() -> {
            if (confirmDialog != null) {
                confirmDialog.setLoading(false);
            }
        });
    }

    public static void showToast(String msg) {
        // Only delegates to APJToastDialog; the confirm dialog itself is left unchanged.
        APJToastDialog.showToast(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which otherwise makes the
        // framework throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog_layout);
        title_tv = findViewById(R.id.title_tv);
        content_tv = findViewById(R.id.content_tv);
        confirm_bt = findViewById(R.id.confirm_bt);
        cancel_bt = findViewById(R.id.cancel_bt);
        loading_view = findViewById(R.id.loading_view);
        confirm_bt.setOnClickListener(this);
        cancel_bt.setOnClickListener(this);
        // Lets APJBaseFragment.resetCenterWindow position and size this dialog's window.
        APJBaseFragment.resetCenterWindow(getWindow());
        // With both settings false, neither an outside touch nor the back key closes the dialog,
        // so its buttons cannot be bypassed.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Fills the views from the fields that show stored before the dialog became visible.
        refresh();
    }

    private void refresh() {
        title_tv.setText(title);
        content_tv.setText(content);
        confirm_bt.setText(confirmText);
        cancel_bt.setText(cancelText);
    }

    private void setLoading(boolean isLoading) {
        loading_view.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // Disabling both buttons keeps repeated taps from reaching the listener while loading is
        // shown.
        confirm_bt.setEnabled(!isLoading);
        cancel_bt.setEnabled(!isLoading);
    }

    @Override
    public void onClick(View v) {
        // The listener passed to show or update must be non-null, since taps call it without a
        // check.
        if (v.getId() == R.id.confirm_bt) {
            listener.onConfirmTap();
        } else if (v.getId() == R.id.cancel_bt) {
            listener.onCancelTap();
        }
    }
}

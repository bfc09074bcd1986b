/*
 * Shows a dialog asking the user to accept the user agreement and privacy policy described by a
 * JSON object. Confirm only goes through once both checkboxes are ticked. The static show keeps
 * one dialog at a time, and onDismiss clears that reference so a later show can open a new one.
 * Confirming stores the MD5 of the JSON under "Protocol_Show_Key". needShowProtocol compares that
 * hash with the current JSON, and hadAgreed only checks that some hash is stored. An orientation
 * sensor listener re-reads the configuration after a short delay and resizes the content for
 * portrait or landscape.
 */
package com.zaldelor.aplussdk.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.VCallback;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.ui.activity.APJWebActivity;

import org.json.JSONObject;

public class APJProtocolDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * Holds the open dialog; non-null from show until onDismiss, and used as the one-at-a-time
     * guard.
     */
    private static APJProtocolDialog protocolDialog;

    private VCallback confirmCallback;
    /**
     * Supplies the agreement and policy URLs and is hashed when the user confirms.
     */
    private JSONObject dataObj;

    private RelativeLayout protocol_ct;
    private ImageView check_license_img, check_policy_img;
    private APJBorderTextView confirm_bt;
    private TextView title_tv, tmp_tv, tmp_tv2, license_tv, policy_tv, cr_hint_view;
    private OrientationEventListener orientationEventListener;
    /**
     * Starts at -1 so the first known sensor angle always schedules a layout check.
     */
    private int orientationBand = -1;

    /**
     * Both start unticked; each is toggled only by its own checkbox and read by the confirm
     * button.
     */
    private boolean isAgreeLicense = false, isAgreePolicy = false;

    public APJProtocolDialog(Activity context, final JSONObject obj, VCallback callback) {
        super(context);
        this.confirmCallback = callback;
        this.dataObj = obj;
    }

    /**
     * While a dialog is still held, later calls do nothing, and their obj and callback are
     * dropped.
     */
    public static void show(final JSONObject obj, VCallback callback) {
        if (protocolDialog == null) {
            protocolDialog = new APJProtocolDialog(APJDeviceUtil.getActivity(), obj, callback);
            protocolDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_layout);
        protocol_ct = findViewById(R.id.protocol_ct);
        title_tv = findViewById(R.id.title_tv);
        tmp_tv = findViewById(R.id.tmp_tv);
        tmp_tv2 = findViewById(R.id.tmp_tv2);
        check_license_img = findViewById(R.id.check_license_img);
        check_policy_img = findViewById(R.id.check_policy_img);
        license_tv = findViewById(R.id.license_tv);
        policy_tv = findViewById(R.id.policy_tv);
        cr_hint_view = findViewById(R.id.cr_hint_view);
        confirm_bt = findViewById(R.id.confirm_bt);
        check_license_img.setOnClickListener(this);
        check_policy_img.setOnClickListener(this);
        license_tv.setOnClickListener(this);
        policy_tv.setOnClickListener(this);
        confirm_bt.setOnClickListener(this);
        if (getWindow() != null) {
            // A transparent window background and zero dim make only the layout's own drawing
            // visible behind the dialog.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.dimAmount = 0;
            getWindow().setAttributes(layoutParams);
        }
        // Neither an outside touch nor back closes it, so the dialog ends only through confirm's
        // dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The dismiss listener clears the static reference and stops the sensor listener.
        setOnDismissListener(this);
        // Texts are set before the first orientation check, which then only changes width and line
        // mode.
        refreshLanguage();
        // Sizes the layout once for the current configuration before any sensor event arrives.
        checkOrientation();
        addOrientationListener();
        // Requests the safe token on open with flag false and a no-op callback. Confirm requests
        // it again with flag true.
        APJHttp.getGoogleSafeToken(APJDeviceUtil.getActivity(), false, result -> {
        });
    }

    private void addOrientationListener() {
        orientationEventListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Angles 45–134 and 225–314 count as sideways (orientationBand 1) and 315–44 as
                // upright (orientationBand 0); 135–224 leaves orientationBand unchanged. It makes each
                // band change schedule one re-check rather than one per sensor event.
                if (orientation != ORIENTATION_UNKNOWN) {
                    if (orientation < 315 && orientation >= 45) {
                        if (orientation < 135) {
                            if (orientationBand != 1) {
                                orientationBand = 1;
                                // The re-check reads the resource configuration rather than the
                                // sensor angle, so it runs after 450 ms, once the configuration
                                // can have caught up with the rotation.
                                APJDeviceUtil.delay(450, () -> checkOrientation());
                            }
                        } else if (orientation >= 225 && orientation < 315) {
                            if (orientationBand != 1) {
                                orientationBand = 1;
                                APJDeviceUtil.delay(450, () -> checkOrientation());
                            }
                        }
                    } else {
                        if (orientationBand != 0) {
                            orientationBand = 0;
                            APJDeviceUtil.delay(450, () -> checkOrientation());
                        }
                    }
                }
            }
        };
        // Without an orientation sensor the listener stays disabled, and only the first
        // checkOrientation call sizes the layout.
        if (orientationEventListener.canDetectOrientation())
            orientationEventListener.enable();
    }

    /**
     * Reads the configuration orientation rather than the sensor. It does nothing until
     * protocol_ct has been found, and any exception is printed and ignored.
     */
    private void checkOrientation() {
        try {
            int orientation = getContext().getResources().getConfiguration().orientation;
            if (protocol_ct != null) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ViewGroup.LayoutParams layoutParams = protocol_ct.getLayoutParams();
                    // Portrait uses nearly the full screen width (20 px less) with wrapping link
                    // texts. Landscape uses a fixed pxFromDp(600) width with single-line links.
                    // Any other orientation value leaves the size untouched.
                    layoutParams.width = APJDeviceUtil.screenWidthPx() - 20;
                    protocol_ct.setLayoutParams(layoutParams);

                    license_tv.setSingleLine(false);
                    policy_tv.setSingleLine(false);
                    protocol_ct.requestLayout();
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ViewGroup.LayoutParams layoutParams = protocol_ct.getLayoutParams();
                    layoutParams.width = APJDeviceUtil.pxFromDp(600);
                    protocol_ct.setLayoutParams(layoutParams);

                    license_tv.setSingleLine(true);
                    policy_tv.setSingleLine(true);
                    protocol_ct.requestLayout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshLanguage() {
        tmp_tv.setText(APJLanguageUtil.getString("license_text_all"));
        tmp_tv2.setText(APJLanguageUtil.getString("policy_text_all"));
        title_tv.setText(APJLanguageUtil.getString("protocol_title"));
        confirm_bt.setText(APJLanguageUtil.getString("confirm"));
        license_tv.setText(getColorString(APJLanguageUtil.getString("license_text_all"), APJLanguageUtil.getString("license_text_color")));
        policy_tv.setText(getColorString(APJLanguageUtil.getString("policy_text_all"), APJLanguageUtil.getString("policy_text_color")));
        if (APJInitParam.isCR()) {
            cr_hint_view.setVisibility(View.VISIBLE);
            cr_hint_view.setText(APJLanguageUtil.getString("cr_protocol_hint"));
        } else
            cr_hint_view.setVisibility(View.GONE);

    }

    private SpannableString getColorString(String all, String keyStr) {
        final int index = all.indexOf(keyStr);
        SpannableString string = new SpannableString(all);
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(APJDeviceUtil.getApplication(), R.color.orange));
        string.setSpan(span, index, keyStr.length() + index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return string;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.check_license_img) {
            // Each tap flips the flag and shows the matching ticked or unticked checkbox image.
            isAgreeLicense = !isAgreeLicense;
            if (isAgreeLicense)
                check_license_img.setImageDrawable(AppCompatResources.getDrawable(APJDeviceUtil.getApplication(), R.drawable.checkbox_yes));
            else
                check_license_img.setImageDrawable(AppCompatResources.getDrawable(APJDeviceUtil.getApplication(), R.drawable.checkbox_no));
        } else if (id == R.id.check_policy_img) {
            isAgreePolicy = !isAgreePolicy;
            if (isAgreePolicy)
                check_policy_img.setImageDrawable(AppCompatResources.getDrawable(APJDeviceUtil.getApplication(), R.drawable.checkbox_yes));
            else
                check_policy_img.setImageDrawable(AppCompatResources.getDrawable(APJDeviceUtil.getApplication(), R.drawable.checkbox_no));
        } else if (id == R.id.license_tv)
            APJWebActivity.startWithUrl(dataObj.optString("userAgreementUrl"));

        else if (id == R.id.policy_tv)
            APJWebActivity.startWithUrl(dataObj.optString("privacyPolicyUrl"));

        else if (id == R.id.confirm_bt) {
            // The license is checked before the policy, so only one hint toast shows per tap.
            if (!isAgreeLicense) APJToastDialog.showToast(APJLanguageUtil.getString("hint_license"));
            else if (!isAgreePolicy) APJToastDialog.showToast(APJLanguageUtil.getString("hint_policy"));
            else APJHttp.getGoogleSafeToken(APJDeviceUtil.getActivity(), true, result -> {
                // The hash is saved before the callback runs, so code in the callback already sees
                // hadAgreed as true and needShowProtocol as false for this JSON.
                APJLocalUtil.saveGlobalString("Protocol_Show_Key", APJStringUtil.md5(dataObj.toString()));
                if (confirmCallback != null)
                    confirmCallback.callback();
                // Dismissing triggers onDismiss, which frees the static slot for a later show.
                dismiss();
            });
        }
    }

    /**
     * True whenever the stored hash differs from the MD5 of obj's string form, for example after
     * any URL or field in the JSON changes since the last confirm.
     */
    public static boolean needShowProtocol(final JSONObject obj) {
        final String origin = APJLocalUtil.getGlobalString("Protocol_Show_Key", "");
        final String current = APJStringUtil.md5(obj.toString());
        return !current.equals(origin);
    }

    /**
     * True once any confirm has stored a non-empty hash, whatever JSON it was for.
     */
    public static boolean hadAgreed() {
        final String origin = APJLocalUtil.getGlobalString("Protocol_Show_Key", "");
        return !APJStringUtil.isEmpty(origin);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the static reference lets the next show call create a new dialog.
        if (protocolDialog != null)
            protocolDialog = null;

        // Stops further sensor callbacks; a re-check already scheduled through delay may still run
        // once.
        if (orientationEventListener != null)
            orientationEventListener.disable();
    }
}

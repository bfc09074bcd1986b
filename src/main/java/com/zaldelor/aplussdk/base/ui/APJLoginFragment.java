/*
 * Builds the email-and-password login dialog and passes each login choice on to APJLoginUtil or
 * APJHttp. setContentView receives the inflated view and finds the widgets. It registers this
 * fragment as their click listener, shows or hides the reward image and third-party options from
 * the SDK parameters, and prefills the last saved email. onViewTaped picks the action by view id,
 * and every action except the forgot-password and register screens runs only inside a
 * getGoogleSafeToken callback. The Google sign-in result comes back through onActivityResult,
 * which forwards it to APJLoginUtil.
 */
package com.zaldelor.aplussdk.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

public class APJLoginFragment extends APJBaseFragment implements View.OnClickListener {
    private APJInputItem email_item, password_item;
    private TextView forgot_tv, sign_in_tv, register_tv, other_tv;
    private LinearLayout third_container;
    private ImageView reward_img;
    private ImageView google_img, apple_img, guest_img, cr_img;

    public static APJLoginFragment newInstance() {
        Bundle bundle = new Bundle();
        // The layout is passed in the arguments under "layoutId", so the same base fragment can
        // inflate different dialog layouts.
        bundle.putInt("layoutId", R.layout.login_dialog_layout);
        APJLoginFragment fragment = new APJLoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setContentView(View view) {
        // Non-cancelable, so the dialog stays until one of the actions below moves the user on.
        setCancelable(false);
        third_container = view.findViewById(R.id.third_container);
        email_item = view.findViewById(R.id.email_item);
        password_item = view.findViewById(R.id.password_item);
        forgot_tv = view.findViewById(R.id.forgot_tv);
        sign_in_tv = view.findViewById(R.id.sign_in_tv);
        register_tv = view.findViewById(R.id.register_tv);
        reward_img = view.findViewById(R.id.reward_img);
        other_tv = view.findViewById(R.id.other_tv);
        google_img = view.findViewById(R.id.google_img);
        apple_img = view.findViewById(R.id.apple_img);
        guest_img = view.findViewById(R.id.guest_img);
        cr_img = view.findViewById(R.id.cr_img);
        forgot_tv.setOnClickListener(this);
        sign_in_tv.setOnClickListener(this);
        register_tv.setOnClickListener(this);
        google_img.setOnClickListener(this);
        apple_img.setOnClickListener(this);
        guest_img.setOnClickListener(this);
        cr_img.setOnClickListener(this);
        // The password field reports its hint control to this fragment as well, alongside the
        // views registered above.
        password_item.setPasswordHintListener(this);
        // Both checks read fields assigned just above, so they must run after the findViewById
        // calls.
        checkRewardImg();
        checkThirdPartHide();
        // Prefills the email saved under "Pre_Login_Email_Key" and leaves the field as laid out
        // when nothing is stored.
        final String email = APJLocalUtil.getGlobalString("Pre_Login_Email_Key", "");
        if (!APJStringUtil.isEmpty(email))
            email_item.setText(email);
        // Requests the safe token once when the screen opens, with flag false and a callback that
        // does nothing. Each login tap requests it again before acting.
        APJHttp.getGoogleSafeToken(APJDeviceUtil.getActivity(), false, result -> {
        });
    }

    /**
     * Three separate checks, each needing third_container. The CR and guest icons are hidden one
     * by one. Hiding the whole third-party block also switches base_scroll_view to wrap content so
     * the dialog shrinks. If one check throws, the checks after it are skipped and the exception
     * is only printed.
     */
    private void checkThirdPartHide() {
        try {
            if (third_container != null && APJInitParam.hideCrLogin())
                cr_img.setVisibility(View.GONE);
            if (third_container != null && APJInitParam.hideGuestLogin())
                guest_img.setVisibility(View.GONE);
            if (third_container != null && APJInitParam.hideThirdPartLogin()) {
                third_container.setVisibility(View.GONE);
                ViewGroup.LayoutParams param = base_scroll_view.getLayoutParams();
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                base_scroll_view.setLayoutParams(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewTaped(View v) {
        final int id = v.getId();
        if (id == R.id.forgot_tv) {
            APJForgotPwdFragment.newInstance().show();

        } else if (id == R.id.sign_in_tv) {
            // Email login passes flag false, while the third-party routes below pass true. The
            // email and password text is read when the token callback fires, not at the moment of
            // the tap.
            APJHttp.getGoogleSafeToken(APJDeviceUtil.getActivity(), false, result -> APJLoginUtil.getInstance().emailLoginTap(email_item.getText(), password_item.getText()));

        } else if (id == R.id.register_tv) {
            APJRegisterFragment.newInstance().show();

        } else if (id == R.id.google_img) {
            // The sign-in intent is started from this fragment with Google_Login_Code, so its
            // result arrives in this fragment's onActivityResult.
            APJHttp.getGoogleSafeToken(APJDeviceUtil.getActivity(), true, result -> startActivityForResult(APJLoginUtil.startGoogleLogin(getActivity()).getSignInIntent(), APJLoginUtil.Google_Login_Code));

        } else if (id == R.id.apple_img) {
            APJHttp.getGoogleSafeToken(APJDeviceUtil.getActivity(), true, result -> APJLoginUtil.getInstance().openAppleUrl(LoginOrBindType.Login));

        } else if (id == R.id.guest_img) {
            APJHttp.getGoogleSafeToken(APJDeviceUtil.getActivity(), true, result -> APJLoginUtil.getInstance().guestLoginTap());

        } else if (id == R.id.cr_img) {
            APJHttp.getGoogleSafeToken(APJDeviceUtil.getActivity(), true, result -> APJHttp.OpenCrUrl_SYSWeb(LoginOrBindType.Login));

        }
    }

    /**
     * The reward image is made visible only when the SDK parameters exist and name a non-empty
     * register reward image. Otherwise its visibility stays as in the layout, and any exception is
     * printed and ignored.
     */
    private void checkRewardImg() {
        try {
            APJInitParam param = APJHttp.getSdkParam();
            if (param != null && !APJStringUtil.isEmpty(param.getRegisterRewardImgName())) {
                reward_img.setVisibility(View.VISIBLE);
                APJHttp.setRewardImage(param.getRegisterRewardImgName(), reward_img);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getImgByName(String imgName) {
        // getIdentifier returns 0 when the current package has no drawable with that name.
        return getActivity().getResources().getIdentifier(imgName, "drawable", getActivity().getPackageName());
    }

    @Override
    protected void refreshLanguage() {
        // Texts come from language keys, so calling this again after a language switch relabels
        // the four text views.
        forgot_tv.setText(APJLanguageUtil.getString("find_password"));
        sign_in_tv.setText(APJLanguageUtil.getString("sign_in"));
        register_tv.setText(APJLanguageUtil.getString("register_account"));
        other_tv.setText(APJLanguageUtil.getString("other"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, and APJLoginUtil decides by requestCode whether it belongs to
        // Google sign-in.
        APJLoginUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * A registration dialog collects an email, a verification code and a password typed twice, checks
 * them locally and sends them to the server. The layout id travels in the fragment arguments.
 * setContentView binds the inputs and makes this fragment the listener for password hints, code
 * sending and submit taps. onViewTaped stops at the first failed check with a toast; on success it
 * notifies the host, records the login type and stores the returned user. The send-code button
 * reaches sendCodeTaped, which uses whatever email is typed at that moment.
 */
package com.zaldelor.aplussdk.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJCloseType;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.common.APJSaveType;
import com.zaldelor.aplussdk.base.common.APJSendCodeType;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.language.APJLanguageKey;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJAccountListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.third.APJThirdManager;

/**
 * 注册器
 */
public class APJRegisterFragment extends APJBaseFragment {

    private APJInputItem email_item;
    private APJInputItem code_item;
    private APJInputItem password_item;
    private APJInputItem password_item_again;
    private TextView submit_tv;

    public static APJRegisterFragment newInstance() {

        Bundle args = new Bundle();
        // The layout resource is passed under the "layoutId" key in the arguments, which Android
        // keeps across fragment recreation.
        args.putInt("layoutId", R.layout.register_dialog_layout);
        APJRegisterFragment fragment = new APJRegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setContentView(View view) {
        email_item = view.findViewById(R.id.email_item);
        code_item = view.findViewById(R.id.code_item);
        password_item = view.findViewById(R.id.password_item);
        password_item_again = view.findViewById(R.id.password_item_again);
        submit_tv = view.findViewById(R.id.submit_tv);

        showBackButton();
        // The fragment itself is the hint and send-code listener, so a code request arrives in
        // sendCodeTaped below.
        password_item.setPasswordHintListener(this);
        password_item_again.setPasswordHintListener(this);
        code_item.setSendCodeTapedListener(this);
        submit_tv.setOnClickListener(this);

        // The token is requested as soon as the view is bound, before the user can submit.
        APJHttp.getGoogleSafeToken(APJDeviceUtil.getActivity(), false, apjSafeToken -> {

        });
    }

    @Override
    protected void refreshLanguage() {
        // Placeholders are passed as language keys, while the button text is resolved to a string
        // here.
        password_item.setPlaceholderKey("please_input_new_password");
        password_item_again.setPlaceholderKey("please_input_new_password_again");
        submit_tv.setText(APJLanguageUtil.getString("register_account"));
    }

    @Override
    protected void onViewTaped(View view) {
        if (view.getId() == R.id.submit_tv) {
            String email = email_item.getText();
            String code = code_item.getText();
            String password = password_item.getText();
            String passwordAgain = password_item_again.getText();

            // Checks run in the order email, code, password, confirmation, then equality, and only
            // the first failure is shown. For a valid email with code "12", isVerifyCode fails,
            // error 3113 is shown, and the passwords are never examined.
            if (!APJStringUtil.isEmail(email)) {
                APJToastDialog.showToast(APJLanguageUtil.getCodeString(APJLanguageKey.error_email_3111));
                return;
            }
            if (!APJStringUtil.isVerifyCode(code)) {
                APJToastDialog.showToast(APJLanguageUtil.getCodeString(APJLanguageKey.error_verify_code_3113));
                return;
            }
            if (!APJStringUtil.isPassword(password)) {
                APJToastDialog.showToast(APJLanguageUtil.getCodeString(APJLanguageKey.error_password_3112));
                return;
            }
            // The repeat is format-checked on its own, so a malformed repeat gets the
            // password-format error, not the mismatch error.
            if (!APJStringUtil.isPassword(passwordAgain)) {
                APJToastDialog.showToast(APJLanguageUtil.getCodeString(APJLanguageKey.error_password_3112));
                return;
            }
            if (!password.equals(passwordAgain)) {
                APJToastDialog.showToast(APJLanguageUtil.getCodeString(APJLanguageKey.error_password_not_same_3114));
                return;
            }
            // The loading indicator shown here is dismissed in both callbacks.
            APJLoading.showLoading();
            APJHttp.register(email, password, code, new APJAccountListener() {
                @Override
                public void onSuccess(APJUserModel user) {
                    // The host SDK is told about the email first. Then loading is dismissed and
                    // the login type is saved as APJ. The user is stored with EmailRegister and
                    // CloseAll, and the analytics event is sent last.
                    APJHttp.getSdkCallback().onApjEmailRegisterSuccess(email);
                    APJLoading.dismissLoading();
                    APJLocalUtil.saveGlobalString("Current_Login_Type_Key", APJLoginType.APJ.getValueString());
                    user.saveToLocalAndCallback(APJSaveType.EmailRegister, APJCloseType.CloseAll, true);
                    APJThirdManager.sdkEvent("apj_email_register",false);
                }

                @Override
                public void onFail(int code, String msg) {
                    APJLoading.dismissLoading();
                    // The server's message is shown as it is, without a language lookup.
                    APJToastDialog.showToast(msg);
                }
            });
        }
    }

    @Override
    public void sendCodeTaped() {
        // The email goes out exactly as typed; it is not validated before the code request.
        code_item.sendVerifyCode(APJSendCodeType.NewEmailCode, email_item.getText());
    }
}

/*
 * Runs the forgot-password form: it binds an email input, a code input and two password inputs,
 * and prefills the email last saved under Pre_Login_Email_Key. On submit it validates the inputs,
 * shows the loading overlay and calls APJHttp.updatePassword; a success saves the email back,
 * shows a toast and dismisses the fragment. The send-code button routes to sendCodeTaped, which
 * asks for a forgot-password code sent to the address currently typed.
 */
package com.zaldelor.aplussdk.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJSendCodeType;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.language.APJLanguageKey;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

/**
 * 忘记密码
 */
public class APJForgotPwdFragment extends APJBaseFragment {

    private TextView title_tv;
    private APJInputItem email_item;
    private APJInputItem code_item;
    private APJInputItem password_item;
    private APJInputItem password_item_again;
    private TextView submit_tv;

    public static APJForgotPwdFragment newInstance() {
        Bundle args = new Bundle();
        // The layout to inflate travels in the arguments Bundle under layoutId, so it is still
        // there when the fragment is recreated.
        args.putInt("layoutId", R.layout.forgot_password_dialog_layout);
        APJForgotPwdFragment fragment = new APJForgotPwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setContentView(View view) {
        title_tv = view.findViewById(R.id.title_tv);
        email_item = view.findViewById(R.id.email_item);
        code_item = view.findViewById(R.id.code_item);
        password_item = view.findViewById(R.id.password_item);
        password_item_again = view.findViewById(R.id.password_item_again);
        submit_tv = view.findViewById(R.id.submit_tv);

        showBackButton();
        // The fragment itself is passed as the listener for the hint icons and the send-code
        // button, so through its base class it must serve both listener types.
        password_item.setPasswordHintListener(this);
        password_item_again.setPasswordHintListener(this);
        code_item.setSendCodeTapedListener(this);
        submit_tv.setOnClickListener(this);

        // Prefills the address stored after the last successful reset; an empty stored value
        // leaves the field as the layout set it.
        String email = APJLocalUtil.getGlobalString("Pre_Login_Email_Key", "");
        if (!APJStringUtil.isEmpty(email))
            email_item.setText(email);
    }

    @Override
    protected void refreshLanguage() {
        title_tv.setText(APJLanguageUtil.getString("find_password"));
        // Placeholders are set again from language keys on each language refresh, replacing the
        // ones the layout chose.
        password_item.setPlaceholderKey("please_input_new_password");
        password_item_again.setPlaceholderKey("please_input_new_password_again");
        submit_tv.setText(APJLanguageUtil.getString("confirm"));
    }

    @Override
    protected void onViewTaped(View view) {
        if (view.getId() == R.id.submit_tv) {
            String email = email_item.getText();
            String code = code_item.getText();
            String password = password_item.getText();
            String passwordAgain = password_item_again.getText();

            // Because || short-circuits, evaluation stops at the first check that refuses, and the
            // submit then returns without making a request.
            if (refuse(!APJStringUtil.isEmail(email), APJLanguageKey.error_email_3111)
                    || refuse(!APJStringUtil.isVerifyCode(code), APJLanguageKey.error_verify_code_3113)
                    || refusePasswords(password, passwordAgain)) {
                return;
            }
            // updatePassword shows the server message itself on failure.
            APJLoading.showLoading();
            // Only a success flag comes back; on failure this callback does nothing beyond hiding
            // the loading overlay.
            APJHttp.updatePassword(email, password, code, success -> {
                APJLoading.dismissLoading();
                if (success) {
                    // The email is saved only after success, so the next time this form opens it
                    // prefills an address that worked.
                    APJLocalUtil.saveGlobalString("Pre_Login_Email_Key", email);
                    APJToastDialog.showToast(APJLanguageUtil.getString("operate_success"));
                    dismiss();
                }
            });
        }
    }

    @Override
    public void sendCodeTaped() {
        // The email is read when the button is tapped, not when the form opened, and is passed on
        // as typed.
        code_item.sendVerifyCode(APJSendCodeType.ForgetPasswordCode, email_item.getText());
    }
}

/*
 * Changes the logged-in account's password: a code requested through TokenCode with no address,
 * then the new password typed twice. The fragment is its own listener for the code button and for
 * both password hints. Submit checks the code, then the pair through refusePasswords. It then
 * shows the loading indicator and calls APJHttp.resetPassword with the code and the first password
 * only.
 */
package com.zaldelor.aplussdk.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJSaveType;
import com.zaldelor.aplussdk.base.common.APJSendCodeType;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.language.APJLanguageKey;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

/**
 * 修改密码: the code goes to the logged-in account's email.
 */
public class APJResetPwdFragment extends APJBaseFragment {

    private TextView title_tv;
    private APJInputItem code_item;
    private APJInputItem password_item;
    private APJInputItem password_item_again;
    private TextView submit_tv;

    public static APJResetPwdFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutId", R.layout.apj_reset_password_layout);
        APJResetPwdFragment fragment = new APJResetPwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setContentView(View view) {
        title_tv = view.findViewById(R.id.title_tv);
        code_item = view.findViewById(R.id.code_item);
        password_item = view.findViewById(R.id.password_item);
        password_item_again = view.findViewById(R.id.password_item_again);
        submit_tv = view.findViewById(R.id.submit_tv);

        showBackButton();
        // Both password fields report hint taps to this fragment.
        password_item.setPasswordHintListener(this);
        password_item_again.setPasswordHintListener(this);
        code_item.setSendCodeTapedListener(this);
        submit_tv.setOnClickListener(this);
    }

    @Override
    protected void refreshLanguage() {
        title_tv.setText(APJLanguageUtil.getString("change_password"));
        password_item.setPlaceholderKey("please_input_new_password");
        password_item_again.setPlaceholderKey("please_input_new_password_again");
        submit_tv.setText(APJLanguageUtil.getString("confirm"));
    }

    @Override
    protected void onViewTaped(View view) {
        if (view.getId() == R.id.submit_tv) {
            String code = code_item.getText();
            String password = password_item.getText();
            String passwordAgain = password_item_again.getText();

            // The code is checked first, and refusePasswords runs only if the code passes; either
            // refusal returns before any request.
            if (refuse(!APJStringUtil.isVerifyCode(code), APJLanguageKey.error_verify_code_3113)
                    || refusePasswords(password, passwordAgain)) {
                return;
            }
            APJLoading.showLoading();
            // passwordAgain serves only the check and is never sent; the success action is empty,
            // so savedAndClosed with EmailLogin is all that happens afterwards.
            APJHttp.resetPassword(code, password, savedAndClosed(APJSaveType.EmailLogin, () -> {
            }));
        }
    }

    @Override
    public void sendCodeTaped() {
        // No address is given, because this screen has no email field, unlike the link page.
        code_item.sendVerifyCode(APJSendCodeType.TokenCode, "");
    }
}

/*
 * Lets a guest or third-party-login player link a new APJ account with an email, a verification
 * code sent to that email, and a new password typed twice. setContentView binds the inputs and
 * routes the password hint taps, the send-code tap and the submit tap back to this fragment, where
 * sendCodeTaped and onViewTaped handle them. On submit the fields are checked in order, the
 * loading indicator goes up and APJHttp.linkAPJAccount is called. Its success action records the
 * APJ login type and the email, closes the dialogs and opens the account center.
 */
package com.zaldelor.aplussdk.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.common.APJSaveType;
import com.zaldelor.aplussdk.base.common.APJSendCodeType;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.language.APJLanguageKey;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

/**
 * 游客/第三方账号关联新的APJ账号
 */
public class APJLinkAPJFragment extends APJBaseFragment {

    private TextView title_tv;
    private APJInputItem email_item;
    private APJInputItem code_item;
    private APJInputItem password_item;
    private APJInputItem password_item_again;
    private TextView submit_tv;

    /**
     * The layout is passed in the arguments under "layoutId", the same key both reset fragments
     * use, rather than chosen inside the class.
     */
    public static APJLinkAPJFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutId", R.layout.apj_link_dialog_layout);
        APJLinkAPJFragment fragment = new APJLinkAPJFragment();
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
        // The fragment itself listens to both password hints and to the code button; sendCodeTaped
        // below answers that button.
        password_item.setPasswordHintListener(this);
        password_item_again.setPasswordHintListener(this);
        code_item.setSendCodeTapedListener(this);
        submit_tv.setOnClickListener(this);
    }

    @Override
    protected void refreshLanguage() {
        title_tv.setText(APJLanguageUtil.getString("link_apj"));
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

            // The checks run left to right and stop at the first one that refuses, so a bad email
            // is reported before the code or the passwords are looked at; a true from any of them
            // ends the tap before any loading or request.
            if (refuse(!APJStringUtil.isEmail(email), APJLanguageKey.error_email_3111)
                    || refuse(!APJStringUtil.isVerifyCode(code), APJLanguageKey.error_verify_code_3113)
                    || refusePasswords(password, passwordAgain)) {
                return;
            }
            APJLoading.showLoading();
            // The save type here is EmailRegister, where both reset pages pass EmailLogin.
            APJHttp.linkAPJAccount(email, password, code, savedAndClosed(APJSaveType.EmailRegister, () -> {
                // The account is an APJ account from now on: the third-party center under this page
                // gives way to the account center, opened once both dialogs' dismissals have run.
                APJLocalUtil.saveGlobalString("Current_Login_Type_Key", APJLoginType.APJ.getValueString());
                APJLocalUtil.saveGlobalString("Pre_Login_Email_Key", email);
                closeAll();
                APJDeviceUtil.delay(0, () -> APJSDK.openAccountCenter(APJDeviceUtil.getActivity()));
            }));
        }
    }

    @Override
    public void sendCodeTaped() {
        // The code goes to whatever is in the email field when the button is tapped, not to a
        // logged-in account's address, and that text is not validated here.
        code_item.sendVerifyCode(APJSendCodeType.NewEmailCode, email_item.getText());
    }
}

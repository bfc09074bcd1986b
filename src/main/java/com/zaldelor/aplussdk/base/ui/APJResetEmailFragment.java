/*
 * Changes the logged-in account's email on one page in two steps: a code sent to the current
 * email, then the new address and a code sent to that address. Each send button gets its own
 * lambda. The submit tap validates the three fields in order and calls APJHttp.resetEmail. On
 * success the account center below is refreshed by calling its onResume.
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
 * 修改邮箱: a code to the current email, then the new email and its own code.
 */
public class APJResetEmailFragment extends APJBaseFragment {

    private TextView title_tv;
    private APJInputItem ole_email_code_item;
    private APJInputItem new_email_item;
    private APJInputItem new_email_code_item;
    private TextView submit_tv;

    public static APJResetEmailFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutId", R.layout.apj_reset_email_layout);
        APJResetEmailFragment fragment = new APJResetEmailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setContentView(View view) {
        title_tv = view.findViewById(R.id.title_tv);
        ole_email_code_item = view.findViewById(R.id.ole_email_code_item);
        new_email_item = view.findViewById(R.id.new_email_item);
        new_email_code_item = view.findViewById(R.id.new_email_code_item);
        submit_tv = view.findViewById(R.id.submit_tv);

        showBackButton();
        // Two send buttons, so each gets its own listener instead of sendCodeTaped.
        ole_email_code_item.setSendCodeTapedListener(() -> ole_email_code_item.sendVerifyCode(APJSendCodeType.TokenCode, ""));
        // The new address is read when this button is tapped, so the code goes to whatever is
        // typed at that moment, and a later edit to the field needs a new code.
        new_email_code_item.setSendCodeTapedListener(() -> new_email_code_item.sendVerifyCode(APJSendCodeType.NewEmailCode, new_email_item.getText()));
        submit_tv.setOnClickListener(this);
    }

    @Override
    protected void refreshLanguage() {
        title_tv.setText(APJLanguageUtil.getString("change_email"));
        submit_tv.setText(APJLanguageUtil.getString("confirm"));
    }

    @Override
    protected void onViewTaped(View view) {
        if (view.getId() == R.id.submit_tv) {
            String oldCode = ole_email_code_item.getText();
            String newEmail = new_email_item.getText();
            String newCode = new_email_code_item.getText();

            // Checked in the order the fields appear on screen; the first failure ends the tap
            // before the loading indicator or any request.
            if (refuse(!APJStringUtil.isVerifyCode(oldCode), APJLanguageKey.error_verify_code_3113)
                    || refuse(!APJStringUtil.isEmail(newEmail), APJLanguageKey.error_email_3111)
                    || refuse(!APJStringUtil.isVerifyCode(newCode), APJLanguageKey.error_verify_code_3113)) {
                return;
            }
            APJLoading.showLoading();
            // Saved as EmailLogin, the same type the password reset uses.
            APJHttp.resetEmail(oldCode, newEmail, newCode, savedAndClosed(APJSaveType.EmailLogin, () -> {
                // The account center under this page stays resumed: it reloads the email as on a resume.
                getFragmentManager().findFragmentByTag(APJAccountCenterFragment.class.getName()).onResume();
            }));
        }
    }
}

/*
 * An account-center dialog shows how the current user signed in and offers linking an APJ account,
 * signing out, or deleting the account. setContentView binds the views once and wires the three
 * actions to onViewTaped. The login-type label is filled in onResume, so it shows the current user
 * each time the dialog returns to the foreground.
 */
package com.zaldelor.aplussdk.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

/**
 * 第三方管理弹窗
 */
public class APJThirdCenterFragment extends APJBaseFragment {
    public static APJThirdCenterFragment newInstance() {
        Bundle args = new Bundle();
        // The layout is chosen through the "layoutId" argument, as in the other dialogs.
        args.putInt("layoutId", R.layout.apj_third_center_layout);
        APJThirdCenterFragment fragment = new APJThirdCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TextView title_tv;
    private TextView third_tv;
    private TextView link_tv;
    private TextView logout_tv;
    private TextView delete_account_tv;

    @Override
    protected void setContentView(View view) {
        title_tv = view.findViewById(R.id.title_tv);
        third_tv = view.findViewById(R.id.third_tv);
        link_tv = view.findViewById(R.id.link_tv);
        logout_tv = view.findViewById(R.id.logout_tv);
        delete_account_tv = view.findViewById(R.id.delete_account_tv);

        showCloseButton();
        link_tv.setOnClickListener(this);
        logout_tv.setOnClickListener(this);
        delete_account_tv.setOnClickListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        APJUserModel user = APJUserModel.currentUser();
        // With no current user the label is left as it was.
        if (user==null)return;
        // A guest gets the localized "guest_account" text. Any other type shows the name from
        // getName, which skips the language lookup.
        if (user.getCurrentLoginType() == APJLoginType.Guest) {
            third_tv.setText(APJLanguageUtil.getString("guest_account"));
        } else {
            third_tv.setText(user.getCurrentLoginType().getName());
        }
    }
    @Override
    protected void refreshLanguage() {
        title_tv.setText(APJLanguageUtil.getString("current_account"));
        link_tv.setText(APJLanguageUtil.getString("link_apj"));
        logout_tv.setText(APJLanguageUtil.getString("sign_out"));
        delete_account_tv.setText(APJLanguageUtil.getString("delete_account"));
    }

    @Override
    protected void onViewTaped(View view) {
        int id = view.getId();
        if (id == R.id.link_tv) {
            // Linking opens another dialog on top; this one is not closed here.
            APJLinkAPJFragment.newInstance().show();
        } else if (id == R.id.logout_tv) {
            // Sign-out and deletion are handled entirely by APJHttp; this dialog does not close
            // itself.
            APJHttp.sdkLogoutWithCallback();
        }else if (id == R.id.delete_account_tv) {
            APJHttp.sdkDelete();
        }
    }
}

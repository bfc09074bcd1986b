/*
 * Shows the signed-in account's email and offers change email, change password, sign out and
 * delete account actions. The layout ID travels in the fragment arguments. setContentView binds
 * the views and registers this fragment as their click listener. onViewTaped dispatches taps by
 * view ID, and refreshLanguage fills the localized labels.
 */
package com.zaldelor.aplussdk.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

public class APJAccountCenterFragment extends APJBaseFragment {


    private TextView title_tv;
    private TextView email_tv;
    private TextView change_email_tv;
    private TextView change_pwd_tv;
    private TextView logout_tv;
    private TextView delete_account_tv;

    public APJAccountCenterFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the empty constructor, since the layout is supplied only
     * through the "layoutId" argument.
     */
    public static APJAccountCenterFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", R.layout.apj_account_center_layout);
        APJAccountCenterFragment fragment = new APJAccountCenterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setContentView(View contentView) {
        title_tv = contentView.findViewById(R.id.title_tv);
        email_tv = contentView.findViewById(R.id.email_tv);
        change_email_tv = contentView.findViewById(R.id.change_email_tv);
        change_pwd_tv = contentView.findViewById(R.id.change_pwd_tv);
        logout_tv = contentView.findViewById(R.id.logout_tv);
        delete_account_tv = contentView.findViewById(R.id.delete_account_tv);
        change_email_tv.setOnClickListener(this);
        change_pwd_tv.setOnClickListener(this);
        logout_tv.setOnClickListener(this);
        delete_account_tv.setOnClickListener(this);

        showCloseButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so an email changed in APJResetEmailFragment shows up on
        // return. With no current user, the field keeps its previous text.
        APJUserModel userModel = APJUserModel.currentUser();
        if(userModel != null)
        {
            email_tv.setText(userModel.getUserEmail());
        }
    }

    @Override
    protected void onViewTaped(View view) {
        int vId = view.getId();
        // Change email and change password open further dialogs. Sign out and delete go straight
        // to APJHttp with no confirmation step here.
        if(vId == R.id.change_email_tv) {
            APJResetEmailFragment.newInstance().show();
        } else if(vId == R.id.change_pwd_tv) {
            APJResetPwdFragment.newInstance().show();
        } else if(vId == R.id.logout_tv) {
            APJHttp.sdkLogoutWithCallback();
        } else if(vId == R.id.delete_account_tv) {
            APJHttp.sdkDelete();
        }
    }

    @Override
    protected void refreshLanguage() {
        // email_tv is left out because it shows user data, which onResume fills.
        title_tv.setText(APJLanguageUtil.getString("current_account"));
        change_email_tv.setText(APJLanguageUtil.getString("change_email"));
        change_pwd_tv.setText(APJLanguageUtil.getString("change_password"));
        logout_tv.setText(APJLanguageUtil.getString("sign_out"));
        delete_account_tv.setText(APJLanguageUtil.getString("delete_account"));
    }
}

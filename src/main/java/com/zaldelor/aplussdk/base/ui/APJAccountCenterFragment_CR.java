/*
 * Account center variant that shows the bind state of three sign-in providers (the cr, Google and
 * Apple items), plus sign out and delete account. Unlike the plain account center, it inflates its
 * own view in onCreateView and fills every item from the current user. It fills them again
 * whenever APJLoginUtil reports a successful bind. Each item tap binds or unbinds depending on
 * that item's current state. Google goes through an activity-result round trip that
 * onActivityResult hands back to APJLoginUtil.
 */
package com.zaldelor.aplussdk.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

public class APJAccountCenterFragment_CR extends APJBaseFragment implements View.OnClickListener {

    private ImageView close_img;
    private TextView logout_tv;
    private TextView delete_account_tv;
    private APJAccountCenterItem_CR cr_view;
    private APJAccountCenterItem_CR google_view;
    private APJAccountCenterItem_CR apple_view;

    public APJAccountCenterFragment_CR() {
        // Required empty public constructor
    }

    public static APJAccountCenterFragment_CR newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", R.layout.activity_apjaccount_center_fragment_cr);

        APJAccountCenterFragment_CR fragment = new APJAccountCenterFragment_CR();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(layoutId, container);

        close_img = contentView.findViewById(R.id.close_img);
        logout_tv = contentView.findViewById(R.id.logout_tv);
        delete_account_tv = contentView.findViewById(R.id.delete_account_tv);

        cr_view = contentView.findViewById(R.id.cr_view);
        google_view = contentView.findViewById(R.id.google_view);
        apple_view = contentView.findViewById(R.id.apple_view);

        close_img.setOnClickListener(this);
        logout_tv.setOnClickListener(this);
        delete_account_tv.setOnClickListener(this);

        cr_view.setOnClickListener(this);
        google_view.setOnClickListener(this);
        apple_view.setOnClickListener(this);

        // Items are filled once at creation; the callback below keeps them current after a bind
        // completes while this screen is open.
        refreshBind();
        //绑定成功后刷新
        APJLoginUtil.getInstance().setBindSuccessCallback(loginType -> {
            refreshBind();
        });

        return contentView;
    }

    private void refreshBind() {
        // All three items get the same current user model and work out their own bound state from
        // it.
        APJUserModel userModel = APJUserModel.currentUser();
        cr_view.refresh(userModel);
        google_view.refresh(userModel);
        apple_view.refresh(userModel);
    }

    @Override
    protected void setContentView(View contentView) {
        // Views are bound in onCreateView, so this hook only stops the dialog from being dismissed
        // by back press or an outside tap.
        setCancelable(false);
    }

    @Override
    public void onViewTaped(View view) {
        int vId = view.getId();
        if(vId == R.id.cr_view)
        {
            // isBind is read at tap time, so the same item toggles: a bound item unbinds, an
            // unbound one binds.
            if(cr_view.isBind()) {
                //解绑
                APJHttp.OpenCrUrl_SYSWeb(LoginOrBindType.UnBind);
            } else {
                //绑定
                APJHttp.OpenCrUrl_SYSWeb(LoginOrBindType.Bind);
            }
        }
        else if(vId == R.id.google_view)
        {
            // Both Google paths launch the same sign-in intent. Only the request code tells
            // APJLoginUtil whether to bind or unbind when the result returns.
            if(google_view.isBind()) {
                //解绑
                startActivityForResult(APJLoginUtil.startGoogleLogin(getActivity()).getSignInIntent(), APJLoginUtil.Google_UnBind_Code);
            } else {
                //绑定
                startActivityForResult(APJLoginUtil.startGoogleLogin(getActivity()).getSignInIntent(), APJLoginUtil.Google_Bind_Code);
            }
        }
        else if(vId == R.id.apple_view)
        {
            if(apple_view.isBind()) {
                //解绑
                APJLoginUtil.getInstance().openAppleUrl(LoginOrBindType.UnBind);
            } else {
                //绑定
                APJLoginUtil.getInstance().openAppleUrl(LoginOrBindType.Bind);
            }
        }
        else {
            // Any other view is checked against sign out and delete; an ID that matches none of
            // the branches does nothing here.
            if(vId == R.id.logout_tv) {
                APJHttp.sdkLogoutWithCallback();
            } else if(vId == R.id.delete_account_tv) {
                APJHttp.sdkDelete();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // startActivityForResult was called on this fragment, so the Google result arrives here
        // and must be passed on for the bind or unbind to finish.
        APJLoginUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }


}

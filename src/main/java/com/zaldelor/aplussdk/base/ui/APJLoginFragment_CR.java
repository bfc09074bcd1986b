/*
 * Builds an alternative login dialog with no email form, offering only CR, Google, Apple and guest
 * login as tappable rows. It inflates its layout itself in onCreateView, wires the four rows to
 * this fragment, then applies the reward-image and CR-hiding checks from the SDK parameters.
 * Unlike APJLoginFragment, each tap starts its login at once, without first requesting a safe
 * token. The Google result comes back through onActivityResult to APJLoginUtil.
 */
package com.zaldelor.aplussdk.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

public class APJLoginFragment_CR extends APJBaseFragment implements View.OnClickListener {
    private RelativeLayout cr_layout, google_layout, apple_layout, guest_layout;
    private ImageView reward_img;

    public static APJLoginFragment_CR newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", R.layout.activity_apjlogin_fragment_cr);
        APJLoginFragment_CR fragment = new APJLoginFragment_CR();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutId comes from the "layoutId" argument set in newInstance. With a non-null
        // container, two-argument inflate attaches the layout and returns the container, so the
        // lookups below search the container.
        View view = inflater.inflate(layoutId, container);
        cr_layout = view.findViewById(R.id.cr_layout);
        reward_img = view.findViewById(R.id.reward_img);
        google_layout = view.findViewById(R.id.google_layout);
        apple_layout = view.findViewById(R.id.apple_layout);
        guest_layout = view.findViewById(R.id.guest_layout);
        cr_layout.setOnClickListener(this);
        google_layout.setOnClickListener(this);
        apple_layout.setOnClickListener(this);
        guest_layout.setOnClickListener(this);
        // Non-cancelable: the dialog is left only through one of the four login rows.
        setCancelable(false);
        checkRewardImg();
        checkThirdPartHide();
        return view;
    }

    /**
     * Only the CR row can be hidden here, while the Google, Apple and guest rows always stay. An
     * exception from the parameter check is printed and leaves the row visible.
     */
    private void checkThirdPartHide() {
        try {
            if (APJInitParam.hideCrLogin()) {
                cr_layout.setVisibility(View.GONE);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the reward image only when the SDK parameters exist and give a non-empty image name,
     * then loads that image into the view.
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
        // Resolves a drawable by name in the app's package; getIdentifier gives 0 when none
        // matches.
        return getActivity().getResources().getIdentifier(imgName, "drawable", getActivity().getPackageName());
    }

    @Override
    public void onViewTaped(View v) {
        final int id = v.getId();
        // Picks the login route by the id of the tapped row; taps on other views do nothing.
        if (id == R.id.cr_layout)
            APJHttp.OpenCrUrl_SYSWeb(LoginOrBindType.Login);

        else if (id == R.id.google_layout)
            startActivityForResult(APJLoginUtil.startGoogleLogin(getActivity()).getSignInIntent(), APJLoginUtil.Google_Login_Code);

        else if (id == R.id.apple_layout)
            APJLoginUtil.getInstance().openAppleUrl(LoginOrBindType.Login);

        else if (id == R.id.guest_layout)
            APJLoginUtil.getInstance().guestLoginTap();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in was started from this fragment with Google_Login_Code, so its result
        // lands here and is passed to APJLoginUtil.
        APJLoginUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}

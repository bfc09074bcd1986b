/*
 * Inflates one account-center row and sets it up from the bindType attribute, which selects the
 * platform, its icon and its title from two parallel arrays. refresh later reads the user's bind
 * state for that platform, sets the bind or unbind label and its color, and caches the state so
 * isBind can answer without the user. The platform is fixed at construction, so one row always
 * reflects the same account type.
 */
package com.zaldelor.aplussdk.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;

/**
 * A bind row of the CR account center for the platform its bindType names (CR, Google, Apple).
 */
public class APJAccountCenterItem_CR extends FrameLayout {

    /**
     * BindTypes and BindIcons are parallel arrays: the same index gives a platform and its icon,
     * so both must keep the same order and length.
     */
    private static final APJLoginType[] BindTypes = {APJLoginType.Crunchyroll, APJLoginType.Google, APJLoginType.Apple};
    private static final int[] BindIcons = {R.drawable.cr_icon, R.drawable.google_icon, R.drawable.apple_icon};

    private final APJLoginType loginType;
    private final TextView info_tv;
    private boolean isBind;

    public APJAccountCenterItem_CR(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.activity_apjaccount_center_item_cr, this);
        ImageView img_icon = findViewById(R.id.img_icon);
        TextView bind_title = findViewById(R.id.bind_title);
        info_tv = findViewById(R.id.info_tv);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.APJAccountCenterItem_CR);
        // The attribute must lie between 0 and 2 to index both arrays; when it is absent, the
        // default 0 picks the first pair.
        int index = a.getInt(R.styleable.APJAccountCenterItem_CR_bindType, 0);
        // The TypedArray is recycled as soon as the index is read, as obtainStyledAttributes
        // requires.
        a.recycle();

        loginType = BindTypes[index];
        img_icon.setImageResource(BindIcons[index]);
        bind_title.setText(loginType.getName());
    }

    /**
     * Shows whether user has this platform bound; isBind answers the same until the next refresh.
     */
    public void refresh(APJUserModel user) {
        // A null user counts as unbound, so the row then shows the bind label in orange.
        isBind = user != null && user.isBindThird(loginType);
        // The label names the action a tap offers: a bound row shows unbind in gray, an unbound
        // row shows bind in orange.
        info_tv.setText(APJLanguageUtil.getString(isBind ? "unbind" : "bind"));
        info_tv.setTextColor(ContextCompat.getColor(getContext(), isBind ? R.color.gray_dark : R.color.orange));
    }

    public boolean isBind() {
        return isBind;
    }
}

/*
 * Shows a Japanese age-check page that asks for a birth year and month, validates it, confirms it
 * in a dialog and then sends it to the server. Purchase details are stored in fields first through
 * setBuyProductInfo. After the birthday is accepted, they are reused to check the monthly payment
 * limit and retry the purchase. Taps go through the base class's debounced onClick, which hands
 * these buttons to onViewTaped. From there they move through confirmTaped, the confirm dialog and
 * sendBirthdayRequest. Cancelling at any point closes every SDK page and reports a payment
 * failure.
 */
package com.zaldelor.aplussdk.base.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJAgeType_JP;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJConfirmAndCancelListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.payment.APJPayWrapper;

import java.util.Locale;

public class APJAgeFragment extends APJBaseFragment implements View.OnTouchListener {

    private LinearLayout age_layout_view;
    private EditText age_et;
    private ImageView close_age_img, submit_age_img;
    private APJBorderTextView cancel_bt, confirm_bt;
    /**
     * Each item is given its age tier in onCreateView: under 16, under 18 or adult.
     */
    private APJAgeLimitItem age_16, age_18, age_adult;

    // 再送できるように残す
    private String productId, cpAccountId, cpServerId, cpRoleId, cpOrderId, cpNotifyUrl, cpRefundUrl, cpExtInfo;
    /**
     * Passed back unchanged as the last argument of buyProduct when the purchase is retried.
     */
    boolean withLoading;


    public static APJAgeFragment newInstance() {
        Bundle args = new Bundle();
        // The base onCreate reads this argument and, only when it is present, registers the page
        // in the shared dialog stack that closeAll uses.
        args.putInt("layoutId", R.layout.apj_age_layout);

        APJAgeFragment fragment = new APJAgeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This inflates the page layout straight into the container, without the base class's
        // shared frame, so the base's navigation, bubble and scroll views are not set up for this
        // page.
        View view = inflater.inflate(layoutId, container);
        age_layout_view = view.findViewById(R.id.age_layout_view);
        age_et = view.findViewById(R.id.age_et);
        close_age_img = view.findViewById(R.id.close_age_img);
        submit_age_img = view.findViewById(R.id.submit_age_img);
        cancel_bt = view.findViewById(R.id.cancel_bt);
        confirm_bt = view.findViewById(R.id.confirm_bt);
        age_16 = view.findViewById(R.id.age_16);
        age_18 = view.findViewById(R.id.age_18);
        age_adult = view.findViewById(R.id.age_adult);

        age_16.setAgeLimit(APJAgeType_JP.Below16);
        age_18.setAgeLimit(APJAgeType_JP.Below18);
        age_adult.setAgeLimit(APJAgeType_JP.Adult);

        // Clicks reach the base's final onClick first, so they are debounced before onViewTaped
        // receives them.
        cancel_bt.setOnClickListener(this);
        confirm_bt.setOnClickListener(this);
        close_age_img.setOnClickListener(this);
        submit_age_img.setOnClickListener(this);
        close_age_img.setOnTouchListener(this);
        submit_age_img.setOnTouchListener(this);

        resetAgeAlertHeight();

        setCancelable(false);
        setContentView(view);
        return view;
    }

    // 按下時顯示灰色 filter，放開時恢復
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            ImageView imageView = (ImageView) view;

            if(event.getAction() == MotionEvent.ACTION_DOWN)
                imageView.setColorFilter(Color.GRAY);
            else if(event.getAction() == MotionEvent.ACTION_UP)
                imageView.setColorFilter(Color.parseColor("#BEBEBE"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false leaves the event unconsumed, so the same press still fires the click
        // listener after the colour change.
        return false;
    }

    private void resetAgeAlertHeight() {
        try {
            if (age_layout_view != null) {
                int screenWidth = APJDeviceUtil.screenWidthDp();
                // Only widths between 1 and 314 dp resize the layout. For example, 300 dp gives
                // 320 wide and pxFromDp(280) high. A width of 0 or less leaves the layout
                // unchanged.
                if (screenWidth < 315 && screenWidth > 0) {
                    screenWidth = screenWidth - 20;
                    // 根据不同屏幕大小，设置 layout 的大小
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(APJDeviceUtil.pxFromDp(320), APJDeviceUtil.pxFromDp(screenWidth));
                    age_layout_view.setLayoutParams(params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onViewTaped(View view) {
        int id = view.getId();
        // closeAll runs before the callback, so every SDK page is gone by the time the game hears
        // failure code 6000.
        if (id == R.id.cancel_bt || id == R.id.close_age_img) {
            closeAll();
            APJHttp.getSdkCallback().onApjSDKPaymentFail(6000, "年齢確認キャンセル");
        } else if (id == R.id.confirm_bt || id == R.id.submit_age_img) {
            confirmTaped();
        }
    }

    // 加入生日確認機制，同時跳出警告訊息確認資訊是否正確
    private void confirmTaped() {
        String ageStr = age_et.getText().toString();
        // Input that fails the format check shows a toast and returns before any age is computed
        // or any request is sent.
        if (!APJStringUtil.isAgeDate(ageStr)) {
            APJToastDialog.showToast("正しい半角数字生年月をご入力ください");
            return;
        }
        int age = APJStringUtil.getAge(ageStr);
        APJAgeType_JP type = APJAgeType_JP.getType(age);

        APJConfirmDialog.show("年齢確認",
                String.format(Locale.CHINA, "あなたの生年月は %s、年齢は %d、\n%s、\n以上の内容で登録しますか？", ageStr, age, type.getDescription()),
                "確認", "キャンセル", new APJConfirmAndCancelListener() {
                    @Override
                    public void onConfirmTap() {
                        sendBirthdayRequest(ageStr);
                    }

                    @Override
                    public void onCancelTap() {
                        // Only the confirmation is closed; the age page stays open so the user can
                        // correct the date.
                        APJConfirmDialog.dismissDialog();
                    }
                });
    }

    // 為了重送生日帶入欄使用
    public void setBuyProductInfo(String productId, String cpAccountId, String cpServerId, String cpRoleId, String cpOrderId, String cpNotifyUrl, String cpRefundUrl, String cpExtInfo, boolean withLoading) {
        // Must run before the birthday succeeds; otherwise the retried purchase receives null
        // strings and false.
        this.productId = productId;
        this.cpAccountId = cpAccountId;
        this.cpServerId = cpServerId;
        this.cpRoleId = cpRoleId;
        this.cpOrderId = cpOrderId;
        this.cpNotifyUrl = cpNotifyUrl;
        this.cpRefundUrl = cpRefundUrl;
        this.cpExtInfo = cpExtInfo;
        this.withLoading = withLoading;
    }

    private void sendBirthdayRequest(String birthday) {
        // The loading indicator is dismissed first in the callback on both outcomes, so it never
        // outlives the request.
        APJConfirmDialog.showLoading();
        APJHttp.setBirthday_JP(birthday, success -> {
            APJConfirmDialog.dismissLoading();
            if (success) {
                // The confirmation and then every SDK page are closed before the limit check, so
                // the retried purchase starts with no age page on screen.
                APJConfirmDialog.dismissDialog();
                closeAll();

                // When the check passes, the purchase is retried with the stored fields; otherwise
                // the game receives PaymentLimitedCode and no purchase is made.
                APJHttp.checkPayment_JP(isPass -> {
                    if (isPass) {
                        // 再購入
                        APJPayWrapper.getInstance().buyProduct(productId, cpAccountId, cpServerId, cpRoleId, cpOrderId, cpNotifyUrl, cpRefundUrl, cpExtInfo,withLoading);
                    } else {
                        APJHttp.getSdkCallback().onApjSDKPaymentFail(APJPayWrapper.PaymentLimitedCode, "今月の課金額はすでに上限を達していますため、制限がかけられています。来月からもう一度試みてください。");
                    }
                });
            } else {
                // 確認 Toast 訊息讓使用者了解
                APJDeviceUtil.delay(1500, () -> APJToastDialog.showToast("正しい半角数字生年月をご入力ください"));
            }
        });
    }

}

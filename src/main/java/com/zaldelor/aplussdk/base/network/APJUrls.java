/*
 * Holds the SDK's endpoint paths and picks the base host they are joined to. The paths come in a
 * plain set, a second set for the other region, and a CR set under sonyuser and sonypayment paths,
 * plus a few full URLs and format strings. getHost reads the init params from APJHttp and picks a
 * configured server host, a production host or the staging host.
 */
package com.zaldelor.aplussdk.base.network;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.ui.APJToastDialog;

public class APJUrls {

    //region ============中国区路由路径============

    public final static String APJInit = "/api/user/v1/sdk_init";
    public final static String APlusRegister = "/api/user/v3/security_passport_register";
    public final static String APlusLogin = "/api/user/v3/security_passport_login";
    public final static String APlusGetVerifyCode = "/api/user/v3/passport_verify_code";
    public final static String APlusUpdatePwd = "/api/user/v3/passport_forget_password";
    public final static String ResetPwd = "/api/user/v3/passport_reset_password";
    public final static String APlusGetVerifyCodeWithToken = "/api/user/v3/get_verify_code_with_token";
    public final static String ResetEmail = "/api/user/v3/reset_email";
    public final static String CheckNewDevice = "/api/user/v3/confirm_verify_code";

    //endregion

    //region ============新加坡日本CR区路由路径============

    public static String CheckPayLimit_JP = "/api/payment/v3/check_payment_limit";//验证是否超过充值限制（仅日本)

    public static String SyncRoleInfo = "/api/user/v3/sync_game_role";//拉取服务器角色数据

    public static String APlusGuestLogin = "/api/user/v3/security_guest_login";//游客登录

    public static String APJTokenAutoLogin = "/api/user/v3/account_login";//Token自动登录

    public static String ThirdLogin = "/api/user/v3/security_sns_login";//第三方登录

    public static String LinkAPJAccount = "/api/user/v3/upgrade_to_apj_account";//关联APJ账号

    public static String CreateOrder = "/api/payment/v3/create_apj_order";//创建APJ订单

    public static String PaySuccess = "/api/payment/v3/update_android_order";//支付成功

    public static String SubsPaySuccess = "/api/payment/v3/update_android_order_subs";//订阅支付成功

    public static String PayFail = "/api/payment/v3/order_pay_failed";//支付失败或取消

    public static String CreateOrder_TuiJian = "/api/payment/v3/create_gp_recommendations_order";//创建推荐订单接口

    public static String CheckBirthdaySet_JP =  "/api/user/v3/check_birthday";//校验出生日期JP

    public static String SetBirthday_JP =  "/api/user/v3/set_birthday";//设置出生日期JP

    public static String DeleteAccount =  "/api/user/v3/delete_game_account";//删除账号

    public static String GetCRLoginUrl = "/api/user/v1/luanch_cr_login";//获取CR登录Url

    public static String BindThird = "/api/user/v3/bind-provider";

    public static String UnBindThird = "/api/user/v3/unbind-provider";

    /**
     * Format string with three %s, filled in order with host, app key and app channel key.
     */
    public static String AppleRedirectUrl = "%s/api/user/v3/apple_web_login_callback/app_key/%s/app_channel_key/%s";//Apple登录重定向回调Url


    //endregion

    //region ============CR区路由路径============
    public final static String APJInit_CR = "/api/sonyuser/v1/sdk_init";

    public static String APlusGuestLogin_CR = "/api/sonyuser/v3/guest_login";//游客登录

    public static String APJTokenAutoLogin_CR = "/api/sonyuser/v3/account_login";//Token自动登录

    public static String ThirdLogin_CR = "/api/sonyuser/v3/sns_login";//第三方登录

    public static String CreateOrder_CR = "/api/sonypayment/v3/create_apj_order";//创建APJ订单

    public static String PaySuccess_CR = "/api/sonypayment/v3/update_android_order";//支付成功

    public static String SubsPaySuccess_CR = "/api/sonypayment/v3/update_android_order_subs";//订阅支付成功

    public static String PayFail_CR = "/api/sonypayment/v3/order_pay_failed";//支付失败或取消

    public static String SyncRoleInfo_CR = "/api/sonyuser/v3/sync_game_role";//拉取服务器角色数据

    public static String CreateOrder_TuiJian_CR = "/api/sonypayment/v3/create_gp_recommendations_order";//创建推荐订单接口

    public static String CheckBirthdaySet_CR =  "/api/sonyuser/v3/check_birthday";//校验出生日期CR

    public static String SetBirthday_CR =  "/api/sonyuser/v3/set_birthday";//设置出生日期CR

    public static String DeleteAccount_CR = "/api/sonyuser/v3/delete_game_account";//删除账号CR

    public static String GetCRLoginUrl_CR = "/api/sonyuser/v1/luanch_cr_login";//获取CR登录Url

    public static String BindThird_CR = "/api/sonyuser/v3/bind-provider";

    public static String UnBindThird_CR = "/api/sonyuser/v3/unbind-provider";

    /**
     * Full URLs like this one start with "http", so postRequest uses them as given and skips
     * getHost.
     */
    public static String CRRefreshTokenUrl_CR = "https://beta-api.crunchyroll.com/auth/v1/token";//刷新token接口

    public static String CrVipNotifyUrl_CR = "https://beta-api.crunchyroll.com/partners/v2/google-play/verify-purchase";//通知CR VIP

    public static String AppleRedirectUrl_CR = "%s/api/sonyuser/v3/apple_web_login_callback/app_key/%s/app_channel_key/%s";//Apple登录重定向回调Url

    //endregion

    //region ============地址============
    public final static String APJ_Host = "https://sdk-production.zaldelor-game.com";

    public final static String CR_Host = "https://cr-sdk-production.zaldelor-game.com";

    //test环境
    private final static String Test_Host = "https://sdk-staging.zaldelor-game.com";


    /**
     * Reads the init params with no null check, so they must be set before any request is built.
     */
    public static String getHost() {
        // A server host in the config (a local server) takes the place of both.
        if(!APJStringUtil.isEmpty(APJHttp.getSdkParam().getServerHost())){
            return APJHttp.getSdkParam().getServerHost();
        }
        // In release, APJInitParam.isCR() chooses the CR host; otherwise the APJ host is used.
        if(APJHttp.getSdkParam().isRelease()){
            if(APJInitParam.isCR()){
                return CR_Host;
            }
            return APJ_Host;
        }else {
            // A non-release config still uses staging, but in a non-debug APK it also shows a
            // warning toast.
            if(!APJDeviceUtil.isApkInDebug()){
                APJToastDialog.showToast("Attention! please change environment to `release` for APJSDK!");
            }
            return Test_Host;
        }
    }

    //endregion
}

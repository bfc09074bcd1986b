package com.zaldelor.aplussdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaldelor.aplussdk.base.common.APJAccountType;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJEventPlatform;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJNetworkState;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.language.APJLanguageType;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.network.wrapper.APJSDKCallback;
import com.zaldelor.aplussdk.base.payment.APJPayWrapper;
import com.zaldelor.aplussdk.base.third.APJAdManager;
import com.zaldelor.aplussdk.base.third.APJThirdManager;
import com.zaldelor.aplussdk.base.ui.APJAccountCenterFragment_CR;
import com.zaldelor.aplussdk.base.ui.APJAgeFragment;
import com.zaldelor.aplussdk.base.ui.APJAccountCenterFragment;
import com.zaldelor.aplussdk.base.ui.APJThirdCenterFragment;
import com.zaldelor.aplussdk.base.ui.APJToastDialog;
import com.zaldelor.aplussdk.base.ui.activity.APJWebActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * @file APJSDK
 * @brief This is core class of the APJSDK describes all common API
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
public class APJSDK {
    /**
     * @details initialized the SDK with current activity and language.
     * @param activity
     * @param language: Set Target Language
     * @param callback call when finish initialized the SDK
     */
    public static void initSDK(Activity activity, APJLanguageType language, APJSDKCallback callback) {
        //If apj sdk result callback is null
        APJHttp.setSdkCallback(callback);
        // The callback is stored before the check, so APJHttp always holds whatever was passed. A
        // null callback ends initialization here, before the activity is recorded or
        // APJHttp.initSDK runs.
        if (APJHttp.getSdkCallback() == null) {
            APJDeviceUtil.print("please set sdk callback first!");
            return;
        }

        APJDeviceUtil.print("初始化 的Activity: " + activity.toString());
        APJDeviceUtil.setActivity(activity);
        // Initialization is handed to mainThread, and its outcome is reported through the callback
        // set above rather than returned from this method.
        APJDeviceUtil.mainThread(() -> APJHttp.initSDK(language));
    }

    /**
     * @details Set SDK Language
     * @param language Set Target Language
     */
    public static void setSDKLanguage(APJLanguageType language) {
        APJLanguageUtil.setLanguage(language);
    }

    /**
     * @details check SDK init success
     * @return true if SDK init success
     */
    public static boolean isInitialized() {
        return APJHttp.initSuccess();
    }

    /**
     * @details check SDK is login
     * @return true if SDK is login
     */
    public static boolean isLogin() {
        // Login state counts only after init has succeeded. APJUserModel.isLogin() is not
        // consulted before that.
        if (!APJHttp.initSuccess()) {
            return false;
        }
        return APJUserModel.isLogin();
    }

    /**
     * @details login the SDK with current activity
     * @param activity sdk activity
     */
    public static void startLogin(Activity activity) {
        //Check init
        if (!isInitialized()) {
            APJDeviceUtil.print("Please Init First!");
            return;
        }

        //init current activity.
        APJDeviceUtil.print("登录 的Activity: " + activity.toString());
        // The activity is set before login is dispatched, so anything reading
        // APJDeviceUtil.getActivity() during login gets this one.
        APJDeviceUtil.setActivity(activity);

        //Login
        APJDeviceUtil.mainThread(APJHttp::login);

        //request ip
        APJDeviceUtil.requestIpAddress();
    }

    /**
     * @details Open SDK account center
     * @param activity sdk activity
     */
    public static void openAccountCenter(Activity activity) {
        //Check init
        if (!isInitialized()) {
            APJDeviceUtil.print("Please Init First!");
            return;
        }

        //Check login
        if (!isLogin()) {
            APJDeviceUtil.print("apj sdk not login!");
            // When the user is not logged in, this request becomes a login with the same activity.
            // This call does not open the account center after that login.
            startLogin(activity);
            return;
        }

        //init current activity.
        APJDeviceUtil.print("打开个人中心 的Activity: " + activity.toString());
        APJDeviceUtil.setActivity(activity);

        //Check CN or May use CR dialog.
        if (APJInitParam.isCR()) {
            APJDeviceUtil.mainThread(() -> APJAccountCenterFragment_CR.newInstance().show());
            return;
        }

        //Open Account Center
        APJUserModel sdkUser = APJUserModel.currentUser();
        if (sdkUser != null) {
            // APJ accounts get the link-third-party center; every other account type gets the
            // third-party center.
            if (sdkUser.getAccountType() == APJAccountType.APJ) {
                APJDeviceUtil.mainThread(() -> APJAccountCenterFragment.newInstance().show());
            } else {
                APJDeviceUtil.mainThread(() -> APJThirdCenterFragment.newInstance().show());
            }
            return;
        }

        //Do not have user
        APJDeviceUtil.print("openAccountCenter error: local user is null!");
    }

    /**
     * @details get apj user
     * @return null if SDK did not login
     */
    public static APJUserModel getCurrentUser() {
        if (!isLogin()) {
            APJDeviceUtil.print("please login first!");
            return null;
        }
        return APJUserModel.currentUser();
    }

    /**
     * @details 同步账号游戏服信息到 APJ 平台
     * @param gAccountId 游戏账号ID，透传
     * @param gServerId 游戏服务器id，要求提供全球唯一的游戏服务器 id（即真正的 serverId）
     * @param gServerName 游戏服务器名称，要求提供全球唯一的游戏服务器名称（即真正的 serverId）
     * @param gRoleId 角色id
     * @param gRoleName  游戏角色名称
     * @param gLevel 角色等级
     */
    public static void syncRoleInfo(String gAccountId, String gServerId, String gServerName,
                                    String gRoleId, String gRoleName, String gLevel
    ) {
        if (!isLogin()) {
            APJDeviceUtil.print("apj sdk not login!");
            return;
        }

        // The role id is saved before the empty-field check, so it is stored even when the sync is
        // rejected below.
        APJLocalUtil.saveGlobalString("sync_role_id_key", gRoleId);
        String syncValues = "\nAccountId:" + gAccountId +
                "\nServerId:" + gServerId +
                "\nServerName:" + gServerName +
                "\nRoleId:" + gRoleId +
                "\nRoleName:" + gRoleName +
                "\nLevel:" + gLevel;
        APJDeviceUtil.print("syncRoleInfo values: " + syncValues);
        // If any field is null or empty, the whole sync is rejected through the callback with
        // success false and null device info. Nothing is saved under sync_role_info_key, sent to
        // the server or passed to AIHelp.
        boolean hasNullValue = APJStringUtil.isEmpty(gAccountId) ||
                APJStringUtil.isEmpty(gServerId) ||
                APJStringUtil.isEmpty(gServerName) ||
                APJStringUtil.isEmpty(gRoleId) ||
                APJStringUtil.isEmpty(gRoleName) ||
                APJStringUtil.isEmpty(gLevel);
        if (hasNullValue) {
            APJHttp.getSdkCallback().onApjSDKSyncRoleInfoResult(false, "fail，有参数是空或者空字符串：" + syncValues, null);
            return;
        }

        String sdkUserId = APJUserModel.userId();
        Map<String, String> map = new HashMap<>();
        map.put("gAccountId", gAccountId);
        map.put("gServerId", gServerId);
        map.put("gServerName", gServerName);
        map.put("gRoleId", gRoleId);
        map.put("gRoleName", gRoleName);
        map.put("gLevel", gLevel);
        map.put("sdkUserId", sdkUserId);
        // A JSON snapshot of the role data, including sdkUserId, is kept locally under
        // sync_role_info_key.
        APJLocalUtil.saveGlobalString("sync_role_info_key", new JSONObject(map).toString());

        //Sync To Server.
        APJHttp.syncRoleInfo(gAccountId, gServerId, gServerName, gRoleId, gRoleName, gLevel);

        //Update To AIHelp
        APJThirdManager.updateAIHelpUser(gRoleId, gRoleName, gServerId, gServerName, gAccountId, gLevel, sdkUserId);

        //Segment identify And linked
        APJUserModel model = APJSDK.getCurrentUser();
        // getCurrentUser() checks login again, so it can return null here. In that case Segment
        // linking is skipped, but the success callback below still fires.
        if (model != null) {
            APJThirdManager.segmentIdentifyAndLinked(model.getCurrentLoginType());
        } else {
            APJDeviceUtil.print("APJUserModel currentUser() Error: local user is null!");
        }

        //Callback to user
        APJHttp.getSdkCallback().onApjSDKSyncRoleInfoResult(true, "success", APJDeviceUtil.getDeviceInfo());
    }

    /**
     * @details 发起支付
     * @param productId 购买商品的id
     * @param productName 商品名称
     * @param productDesc 商品描述
     * @param price 商品单价，单位：美分
     * @param currency 货币符号，如Google的货币符号：“USD”，US dollar 美元
     * @param gServerId 游戏区服id
     * @param gRoleId 角色id
     * @param extraInfo 透传参数，APJ sdk 不做特殊处理，按照原样返回给游戏服务器
     */
    public static void buyProduct(
            String productId, String productName, String productDesc,
            String price, String currency, String gServerId,
            String gRoleId, String extraInfo
    ) {
        if (!isLogin()) {
            APJDeviceUtil.print("apj sdk not login!");
            return;
        }

        // With the Japan age limit on, a purchase passes two asynchronous gates in order: first
        // the birthday must be set, then the monthly pay status must allow it. Without a birthday,
        // APJAgeFragment receives the same purchase arguments instead of the purchase starting.
        if (APJHttp.getSdkParam().isOpenJapanAgeLimit()) {
            APJHttp.checkBirthdaySetOrNot_JP(isSet -> {
                if (isSet) {
                    checkJPPayStatus(productId, productName, productDesc,
                            price, currency, gServerId, gRoleId, extraInfo);
                } else {
                    APJAgeFragment fragment = APJAgeFragment.newInstance();
                    fragment.setBuyProductInfo(productId, productName, productDesc,
                            price, currency, gServerId, gRoleId, extraInfo, true);
                    fragment.show();
                }
            });
        } else {
            APJPayWrapper.getInstance().buyProduct(productId, productName, productDesc,
                    price, currency, gServerId, gRoleId, extraInfo, true
            );
        }
    }

    // This is reached only after the birthday is confirmed as set. It is the second gate of the
    // Japan age-limit flow.
    private static void checkJPPayStatus(
            String productId, String productName, String productDesc,
            String price, String currency, String gServerId,
            String gRoleId, String extraInfo
    ) {
        APJHttp.checkPayment_JP(canPay -> {
            if (canPay) {
                APJPayWrapper.getInstance().buyProduct(productId, productName, productDesc,
                        price, currency, gServerId, gRoleId, extraInfo, true
                );
            } else {
                // A refusal reports APJPayWrapper.PaymentLimitedCode through onApjSDKPaymentFail.
                // The message says the monthly spending limit has been reached and asks the user
                // to try again next month.
                APJHttp.getSdkCallback().onApjSDKPaymentFail(APJPayWrapper.PaymentLimitedCode, "今月の課金額はすでに上限を達しているため、制限がかけられています。来月からもう一度試してください。");
            }
        });
    }

    /**
     * @details 查询商品列表信息
     * @param productIds 商品iid列表
     */
    public static void queryProductInfo(List<String> productIds) {
        // Without login, the query is dropped with only a log line, so no product result is
        // delivered.
        if (!isLogin()) {
            APJDeviceUtil.print("apj sdk not login!");
            return;
        }

        APJPayWrapper.getInstance().queryProductInfo(productIds);
    }

    /**
     * @details 追踪事件，用于二次开发
     * @param platform 各统计平台
     * @param eventName 事件名称
     * @param params 属性参数
     */
    public static void trackEvent(APJEventPlatform platform, String eventName, Map<String, Object> params) {
        APJThirdManager.trackEvent(platform, eventName, params);
    }

    /**
     * @details 获取 appsflyer 推广归因数据
     * 此方法需要在登录中调用才有效
     * 切勿重复调用此方法
     */
    public static void fetchAppsflyerDeepLinkValue() {
        //Check init
        if (!isInitialized()) {
            APJDeviceUtil.print("Please Init APJSDK First!");
            return;
        }

        APJThirdManager.fetchAppsflyerDeepLinkValue();
    }

    /**
     * @details Facebook 分享*图片，*url
     * @param pathOrUrl 图片路径或视频网址
     */
    public static void shareFacebookPathOrUrl(String pathOrUrl) {
        //Check init
        if (!isInitialized()) {
            APJDeviceUtil.print("Please Init APJSDK First!");
            return;
        }

        APJThirdManager.shareFacebookPathOrUrl(pathOrUrl);
    }

    /**
     * @details Facebook 分享图*多张，必须为本地图片
     * @param imagePathList 图片路径列表
     */
    public static void shareFacebookImageList(List<String> imagePathList) {
        //Check init
        if (!isInitialized()) {
            APJDeviceUtil.print("Please Init APJSDK First!");
            return;
        }

        APJThirdManager.shareFacebookImageList(imagePathList);
    }

    /**
     * @details 系统分享
     * @param imagePathList 图片路径列表
     */
    public static void shareNativeList(List<String> imagePathList) {
        //Check init
        if (!isInitialized()) {
            APJDeviceUtil.print("Please Init APJSDK First!");
            return;
        }

        APJThirdManager.shareNativeList(imagePathList);
    }

    /**
     * @details 打开 AIHelp 客服界面
     * @param aiHelpKey 未使用，入口由配置中的 aiHelpEntranceId 决定
     */
    public static void openAIHelp(String aiHelpKey) {
        //Check init
        if (!isInitialized()) {
            APJDeviceUtil.print("apj sdk not login!");
            return;
        }

        APJInitParam param = APJHttp.getSdkParam();
        if (APJStringUtil.isEmpty(param.getAiHelpAppId())) {
            return;
        }

        String aiHelpEntranceId = param.getAiHelpEntranceId();
        if (APJStringUtil.isEmpty(aiHelpEntranceId)) {
            APJToastDialog.showToast("请在 agj_sdk_config.json 中配置 aiHelpEntranceId。");
            return;
        }
        APJThirdManager.openAIHelp(aiHelpEntranceId, "");
    }

    public static String getSDKVersion() {
        return "4.0.6";
    }

    /**
     * @details onActivityResult， 需要在活动中调用这个方法
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data intent
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        APJThirdManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @details Google 好评
     */
    public static void requestReview() {
        //Check init
        if (!isInitialized()) {
            APJDeviceUtil.print("Please Init APJSDK First!");
            return;
        }

        //Request Review
        ReviewManager manager = ReviewManagerFactory.create(APJDeviceUtil.getActivity());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // A failed review request is dropped with no log and no callback.
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                // The activity is read again when the flow launches, so it is whichever activity
                // was set most recently.
                Task<Void> flow = manager.launchReviewFlow(APJDeviceUtil.getActivity(), reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                    APJDeviceUtil.print("requestReview() addOnCompleteListener!");
                });
            }
        });
    }

    /**
     * @details use onResume instead of Activity
     */
    public static void onResume() {
        //Check init
        if (isInitialized()) {
            // Before init this does nothing, so the pay wrapper is never touched ahead of
            // initialization.
            APJPayWrapper.getInstance().onResume();
        }
    }

    public static void checkUserVIPType() {
        APJThirdManager.checkUserVIPType();
    }

    public static void uploadErrorToFirebase(int errorCode, String errorMessage) {
        if (!isInitialized()) {
            APJDeviceUtil.print("uploadErrorToFirebase： sdk not init.");
            return;
        }
        APJThirdManager.uploadErrorToFirebase(errorCode, errorMessage);
    }

    public static String getDeviceId() {
        return APJDeviceUtil.getDID();
    }

    public static String getInstallId() {
        return APJDeviceUtil.getPID();
    }

    public static void openWebUrl(String webUrl) {
        if (isInitialized()) {
            APJWebActivity.startWithUrl( webUrl);
        }
    }

    public static void logout() {
        // Calling logout while not logged in does nothing and fires no callback.
        if (isLogin()) {
            APJHttp.sdkLogoutWithCallback();
        }
    }

    public static String checkSingularDeeplink() {
        // The Singular deep link is consumed once. A non-empty value is cleared after reading, so
        // a second call returns the default until a new link is stored.
        String deeplinkUrl = APJLocalUtil.getGlobalString("Singular_deeplink_key", "");
        if (!APJStringUtil.isEmpty(deeplinkUrl)) {
            APJLocalUtil.saveGlobalString("Singular_deeplink_key", "");
        }
        return deeplinkUrl;
    }

    public static void checkNewIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            Set<String> keySet = bundle.keySet();
            boolean isNotify = false;
            // Any extra key containing "google.delivered_priority" marks the intent as a
            // notification launch. This check runs before the init check, so processNotifyEvent is
            // called even when the SDK is not initialized.
            for (String key : keySet) {
                if (key.contains("google.delivered_priority")) {
                    isNotify = true;
                }
            }
            if (isNotify) {
                APJThirdManager.processNotifyEvent();
            }
        }

        if (isInitialized()) {
            Activity activity = APJDeviceUtil.getActivity();
            if (activity != null) {
                // The new intent replaces the stored activity's intent, so anything reading
                // getIntent() in checkNewIntent sees it. This step is skipped when the SDK is not
                // initialized or no activity has been stored.
                activity.setIntent(intent);
                APJThirdManager.checkNewIntent();
            }

        }
    }

    public static void showGoogleInterstitialAd(String interstitialId) {
        // The ad is shown only when the SDK is initialized, Google ads are enabled in the config
        // and the id is non-empty. Otherwise the call is ignored without a log.
        if (isInitialized() && APJHttp.getSdkParam().isEnableGoogleAd()) {
            if (!APJStringUtil.isEmpty(interstitialId)) {
                APJAdManager.showGoogleInterstitialAd(interstitialId);
            }
        }
    }

    public static void checkBirthdaySet() {
        // This requires login and the CR age limit to be enabled; otherwise the call is ignored.
        if (isLogin() && APJInitParam.isCREnableAgeLimit()) {
            APJHttp.checkBirthdaySet();
        }
    }

    public static void setBirthday(String birthday) {
        if (isLogin() && APJInitParam.isCREnableAgeLimit()) {
             APJHttp.setBirthday(birthday);
        }
    }

    public static boolean isEmulator() {
        return APJDeviceUtil.isEmulator();
    }

    public static float getElectricity() {
        return APJDeviceUtil.getElectricity();
    }

    public static APJNetworkState getNetworkState() {
        return APJDeviceUtil.getNetworkState();
    }

}

/*
 * Gathers the results the SDK reports back to the game: init, login, logout, account deletion,
 * email registration, binding, role sync, payment, product query, sharing, push token, deep link,
 * ad events, VIP type and birthday state. Failures mostly arrive as an int code plus message,
 * while successes carry the matching model, ids or values. The game supplies one implementation,
 * and each event is delivered through its own method rather than through a shared status code.
 */
package com.zaldelor.aplussdk.base.network.wrapper;

import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.payment.APJProductModel;
import com.zaldelor.aplussdk.base.third.APJShareResult;

import java.util.List;

/**
 * 游戏实现并在 APJSDK.initSDK 传入的回调
 */
public interface APJSDKCallback {
    void onApjSDKInitSuccess();

    void onApjSDKInitFail(int code, String msg);

    void onApjSDKLoginSuccess(APJUserModel user);

    void onApjSDKLoginFail(int code, String msg);

    void onApjSDKLogoutSuccess();

    void onApjSDKAccountDeleteSuccess();

    void onApjEmailRegisterSuccess(String email);

    void onApjBindThirdPlatformSuccess(APJBindType bindType);

    void onApjUnBindThirdPlatformSuccess(APJBindType bindType);

    void onApjSDKSyncRoleInfoResult(boolean success, String msg, String deviceInfo);

    void onApjSDKPaymentSuccess(String transId, String orderId, String extInfo);

    void onApjSDKPaymentFail(int code, String msg);

    void onApjSDKQueryProductSuccess(List<APJProductModel> productList);

    void onApjSDKQueryProductFail(int code, String msg);

    void onApjSDKShareResult(APJShareResult result);

    void onApjSDKReceiveNotifyToken(String token);

    void onApjSDKFetchAppsflyerDeepLinkValueSuccess(String deepLinkValue);

    void onApjSDKGoogleAdLoaded(String adId, String creativeId);

    void onApjSDKGoogleAdClicked(String adId);

    void onApjSDKGoogleAdFinishSuccess(String adId);

    void onApjSDKUserVipType(int vipType, String msg);

    /**
     * Besides the success flag and message, this reports whether a birthday is set and the adult
     * bracket as an APJAdultEnum.
     */
    void onApjCheckBirthdayResult(boolean success, String msg, boolean isBirthdaySet, APJAdultEnum adult);

    void onApjSetBirthdayResult(boolean success, String msg);
}

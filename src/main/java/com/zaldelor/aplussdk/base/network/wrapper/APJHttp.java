/*
 * Static gateway between the host game and the SDK's backend for init, accounts, purchase upload,
 * role sync, age checks and CR tokens. Each request method builds a parameter map, often seeded
 * with device fields by addCommonParam, posts it through APJRequest, and maps the
 * APJRequestCallback result onto a listener or onto the host callback stored by setSdkCallback.
 * Static fields carry state between calls: initSDK loads sdkParam and leads to initSuccess,
 * getGoogleSafeToken fills googleSafeToken for the next login or register, and syncRoleInfo stores
 * the role level that purchase uploads send later. setSdkCallback is expected to run first, since
 * many response handlers call methods on getSdkCallback() directly.
 */
package com.zaldelor.aplussdk.base.network.wrapper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import cn.thinkingdata.analytics.TDAnalytics;

import com.android.billingclient.api.Purchase;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJCloseType;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.common.APJSaveType;
import com.zaldelor.aplussdk.base.common.APJSendCodeType;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.common.Callback;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.common.VCallback;
import com.zaldelor.aplussdk.base.language.APJLanguageType;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.APJErrorModel;
import com.zaldelor.aplussdk.base.network.APJRequest;
import com.zaldelor.aplussdk.base.network.APJRequestCallback;
import com.zaldelor.aplussdk.base.network.APJResponseModel;
import com.zaldelor.aplussdk.base.network.APJUrls;
import com.zaldelor.aplussdk.base.payment.APJBillingSecurity;
import com.zaldelor.aplussdk.base.payment.APJPayWrapper;
import com.zaldelor.aplussdk.base.payment.APJProductModel;
import com.zaldelor.aplussdk.base.third.APJThirdManager;
import com.zaldelor.aplussdk.base.ui.APJBaseFragment;
import com.zaldelor.aplussdk.base.ui.APJConfirmDialog;
import com.zaldelor.aplussdk.base.ui.APJLoading;
import com.zaldelor.aplussdk.base.ui.APJProtocolDialog;
import com.zaldelor.aplussdk.base.ui.APJToastDialog;
import com.zaldelor.aplussdk.base.ui.activity.APJWebActivity;
import com.appsflyer.AppsFlyerLib;
import com.auth0.android.jwt.JWT;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;

public class APJHttp {

    /**
     * Host callback that receives init, logout, delete, payment, VIP and birthday results; it is
     * written only by setSdkCallback.
     */
    private static APJSDKCallback sdkCallback;

    /**
     * Config loaded from the SDK's JSON config, reloaded by each initSDK call and loaded lazily by
     * getSdkParam; it stays null when the config cannot be read.
     */
    private static APJInitParam sdkParam;

    /**
     * initSuccess becomes true only inside initRequestSuccess; isInitializing blocks re-entry into
     * initSDK while its try block runs; isCrLoading stops refreshCrToken from starting a second
     * refresh while one is pending.
     */
    private static boolean initSuccess, isInitializing, isCrLoading;

    /**
     * Holds three states: null means no token has been requested yet, an empty string means the
     * request failed, CR mode is active, or a login or register consumed the token, and any other
     * value is an unused integrity token.
     */
    public static String googleSafeToken;

    /**
     * Cached after the first successful download, so later setRewardImage calls reuse this bitmap
     * whatever url they pass.
     */
    private static Bitmap rewardBitmap;

    /**
     * Returns the stored callback even when it is null and only logs the null case, so callers
     * that chain a method call onto the result need setSdkCallback to have run.
     */
    public static APJSDKCallback getSdkCallback() {
        if (sdkCallback == null) {
            APJDeviceUtil.print("\n\ngetSdkCallback() is null !\n\n");
        }
        return sdkCallback;
    }

    /**
     * Loads the config on first use if initSDK has not loaded it yet; a failed load is logged and
     * null is returned, and the next call tries again.
     */
    @Nullable
    public static APJInitParam getSdkParam() {
        if (sdkParam == null) {
            sdkParam = APJInitParam.getConfigParam();
        }
        if (sdkParam == null) {
            Log.d("APJSDKLogger", "getSdkParam() is null !");
        }
        return sdkParam;
    }

    public static void setSdkCallback(APJSDKCallback callback) {
        APJHttp.sdkCallback = callback;
    }

    /**
     * Needs the flag and both static references; for example, after a successful init followed by
     * setSdkCallback(null) this returns false and logs the reminder.
     */
    public static boolean initSuccess() {
        if (sdkCallback == null || sdkParam == null) {
            APJDeviceUtil.print("please set apj sdk callback and sdkParams can not be null!");
        }
        return initSuccess && sdkCallback != null && sdkParam != null;
    }

    /**
     * Decides how the init-success callback is delivered. A GDPR user who has never answered the
     * consent dialog sees it 800 ms later, and APJThirdManager.processInitSuccessCallback runs
     * only after a button is tapped. A GDPR user who has answered gets AppsFlyer initialized and
     * the callback at once. A non-GDPR user gets only the callback, with no AppsFlyer init here.
     */
    private static void performInitSuccess() {
        APJSDKCallback callback = getSdkCallback();
        if (callback == null) {
            return;
        }
        // Reached only after initSDK has confirmed that sdkParam is non-null, which this
        // dereference depends on.
        if (getSdkParam().isGDPRUser()) {
            // The empty default marks a user who has never been asked; any tap on the dialog
            // writes "true" here, so the dialog appears at most once per stored value.
            String googleAlertShowed = APJLocalUtil.getGlobalString("google_alert_showed", "");
            if (APJStringUtil.isEmpty(googleAlertShowed)) {
                APJDeviceUtil.delay(800, () -> {
                    APJConfirmDialog.show(
                            APJLanguageUtil.getString("google_ad_title"),
                            APJLanguageUtil.getString("google_ad_info"),
                            APJLanguageUtil.getString("google_ad_yes"),
                            APJLanguageUtil.getString("google_ad_no"),
                            new APJConfirmAndCancelListener() {
                                @Override
                                public void onConfirmTap() {
                                    // Both buttons record that the dialog was shown and differ
                                    // only in the stored google_permission value, "true" here and
                                    // "false" on cancel.
                                    APJLocalUtil.saveGlobalString("google_alert_showed", "true");
                                    APJLocalUtil.saveGlobalString("google_permission", "true");
                                    APJConfirmDialog.dismissDialog();
                                    APJThirdManager.initAppsFlyer(APJDeviceUtil.getActivity());
                                    // The success callback is delayed 500 ms after AppsFlyer init,
                                    // on both the confirm path and the cancel path.
                                    APJDeviceUtil.delay(500, APJThirdManager::processInitSuccessCallback);
                                }

                                @Override
                                public void onCancelTap() {
                                    APJLocalUtil.saveGlobalString("google_alert_showed", "true");
                                    APJLocalUtil.saveGlobalString("google_permission", "false");
                                    APJConfirmDialog.dismissDialog();
                                    APJThirdManager.initAppsFlyer(APJDeviceUtil.getActivity());
                                    APJDeviceUtil.delay(500, APJThirdManager::processInitSuccessCallback);
                                }
                            }
                    );
                });
                // Returns without calling processInitSuccessCallback; the dialog buttons make that
                // call once the user answers.
                return;
            } else {
                APJThirdManager.initAppsFlyer(APJDeviceUtil.getActivity());
                APJThirdManager.processInitSuccessCallback();
                return;
            }
        }
        // Non-GDPR users skip the consent flow and AppsFlyer initialization in this method.
        APJThirdManager.processInitSuccessCallback();
    }

    /**
     * Reloads the config on every call; a missing config reports code -1 to the host and stops.
     * When init has already succeeded, the success sequence in performInitSuccess is replayed
     * instead of repeating init. Otherwise the language is set, the agreement and privacy URLs are
     * stored, and initRequestSuccess receives a JSON built here from those two URLs, so no network
     * request is made on this path.
     */
    public static void initSDK(@NonNull APJLanguageType languageType) {
        if (isInitializing) {
            return;
        }
        sdkParam = APJInitParam.getConfigParam();
        if (sdkParam == null) {
            // Requires setSdkCallback to have been called before initSDK, because this failure
            // path calls the host callback without a null check.
            getSdkCallback().onApjSDKInitFail(-1, "apj_sdk_config.json init fail");
            APJDeviceUtil.print("please check apj_sdk_config.json and values!");
            return;
        }
        // A second initSDK call after success replays performInitSuccess, so the host receives the
        // init-success callback again.
        if (initSuccess()) {
            performInitSuccess();
            return;
        }
        APJLanguageUtil.setLanguage(languageType);
        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);
        // Set before the work and cleared after initRequestSuccess returns; if an exception
        // escapes inside the try block, the flag stays true and later initSDK calls return at
        // once.
        isInitializing = true;
        try {
            // The two URLs are also persisted under these global keys so they can be read later
            // without the config.
            APJLocalUtil.saveGlobalString("CR_Term_url_Key", sdkParam.getUserAgreementUrl());
            APJLocalUtil.saveGlobalString("CR_Privacy_url_Key", sdkParam.getPrivacyPolicyUrl());
            // This JSON with the two URL fields is the input APJProtocolDialog uses to decide
            // whether to show the protocol dialog and what it shows.
            JSONObject response = new JSONObject();
            response.put("userAgreementUrl", sdkParam.getUserAgreementUrl());
            response.put("privacyPolicyUrl", sdkParam.getPrivacyPolicyUrl());
            initRequestSuccess(response);
            // initRequestSuccess can return while the protocol dialog is still open, so this flag
            // can be false while initSuccess is still false.
            isInitializing = false;
            // Obtains the payment wrapper instance once init has passed this point; the returned
            // object is not kept.
            APJPayWrapper.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches run the same three steps in the same order: set the flag, init third-party
     * SDKs, then deliver success. When the protocol must be shown, these steps wait for the
     * dialog's completion callback, so initSuccess() stays false until then.
     */
    private static void initRequestSuccess(@NonNull JSONObject response) {
        if (APJProtocolDialog.needShowProtocol(response)) {
            APJProtocolDialog.show(response, () -> {
                initSuccess = true;
                APJThirdManager.init(APJDeviceUtil.getActivity());
                performInitSuccess();
            });
        } else {
            initSuccess = true;
            APJThirdManager.init(APJDeviceUtil.getActivity());
            performInitSuccess();
        }
    }

    /**
     * A stored login first tries a token auto-login. Success saves the user as AutoLogin, closes
     * all SDK screens and logs "login_auto". Any failure code falls back to the login UI, and the
     * login UI is also shown straight away when no login is stored.
     */
    public static void login() {
        if (APJSDK.isLogin()) {
            tokenAutoLogin(new APJAccountListener() {
                @Override
                public void onSuccess(@NonNull APJUserModel userModel) {
                    userModel.saveToLocalAndCallback(APJSaveType.AutoLogin, APJCloseType.CloseAll, true);
                    APJThirdManager.sdkEvent("login_auto", false);
                }

                @Override
                public void onFail(int code, String msg) {
                    APJLoginUtil.showLoginAlert();
                }
            });
        } else {
            APJLoginUtil.showLoginAlert();
        }
    }

    /**
     * The TokenCode type posts only appLanguage to the token endpoint; every other type posts to
     * the plain endpoint with the email and the type's numeric code as a string. Neither branch
     * adds the device fields.
     */
    public static void sendVerifyCode(APJSendCodeType codeType, String userName, @NonNull APJSendCodeListener listener) {
        String url;
        Map<String, Object> params;
        if (codeType == APJSendCodeType.TokenCode) {
            url = APJUrls.APlusGetVerifyCodeWithToken;
            params = new HashMap<>();
            params.put("appLanguage", APJLanguageUtil.currentLanguageType().getValue());
        } else {
            url = APJUrls.APlusGetVerifyCode;
            params = new HashMap<>();
            params.put("appLanguage", APJLanguageUtil.currentLanguageType().getValue());
            params.put("email", userName);
            params.put("codeType", String.valueOf(codeType.getCodeType()));
        }
        APJRequest.post(url, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                listener.onSuccess();
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * The password is passed through APJStringUtil.encryptPassword before it is sent. A missing
     * integrity token is sent as an empty string, and the rooted check is sent as "1" or "0".
     */
    public static void register(String email, String password, String verifyCode, @NonNull APJAccountListener listener) {
        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);
        params.put("email", email);
        params.put("password", APJStringUtil.encryptPassword(password));
        params.put("verifyCode", verifyCode);
        params.put("playIntegrityToken", googleSafeToken == null ? "" : googleSafeToken);
        params.put("deviceIsRooted", APJDeviceUtil.isRooted() ? "1" : "0");
        APJRequest.post(APJUrls.APlusRegister, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                // The token is cleared only on success, so a failed attempt keeps it for a retry,
                // while a later login needs getGoogleSafeToken to run again.
                googleSafeToken = "";
                listener.onSuccess(new APJUserModel(response.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Sends the device fields with the code, so the server can match the confirmation to this
     * device.
     */
    public static void confirmNewDevice(String verifyCode, @NonNull APJAccountListener listener) {
        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);
        params.put("verifyCode", verifyCode);
        APJRequest.post(APJUrls.CheckNewDevice, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                listener.onSuccess(new APJUserModel(response.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Reports success or failure as a boolean. On failure the server message is also shown as a
     * toast here, so callers need not show it. No device fields are sent.
     */
    public static void updatePassword(String email, String password, String verifyCode, @NonNull Callback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("verifyCode", verifyCode);
        params.put("password", APJStringUtil.encryptPassword(password));
        APJRequest.post(APJUrls.APlusUpdatePwd, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                callback.callback(true);
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                callback.callback(false);
                APJToastDialog.showToast(errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Sends the same integrity and root fields as register, always, with no CR check, and clears
     * the token only after success.
     */
    public static void accountLogin(String account, String password, @NonNull APJAccountListener listener) {
        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);
        params.put("email", account);
        params.put("password", APJStringUtil.encryptPassword(password));
        params.put("playIntegrityToken", googleSafeToken == null ? "" : googleSafeToken);
        params.put("deviceIsRooted", APJDeviceUtil.isRooted() ? "1" : "0");
        APJRequest.post(APJUrls.APlusLogin, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                googleSafeToken = "";
                listener.onSuccess(new APJUserModel(response.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Sends only the device fields and no credentials, and targets the CR or plain endpoint
     * according to APJInitParam.isCR().
     */
    private static void tokenAutoLogin(@NonNull APJAccountListener listener) {
        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);
        APJRequest.post(APJInitParam.isCR() ? APJUrls.APJTokenAutoLogin_CR : APJUrls.APJTokenAutoLogin, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                listener.onSuccess(new APJUserModel(response.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Sends the code with the encrypted new password; the server reply is parsed into the user
     * model passed to the listener.
     */
    public static void resetPassword(String verifyCode, String password, @NonNull APJAccountListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("verifyCode", verifyCode);
        params.put("password", APJStringUtil.encryptPassword(password));
        APJRequest.post(APJUrls.ResetPwd, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                listener.onSuccess(new APJUserModel(response.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * verifyCode goes with the current account and newVerifyCode with newEmail, each under its own
     * parameter name.
     */
    public static void resetEmail(String oldVerify, String newEmail, String newVerify, @NonNull APJAccountListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("verifyCode", oldVerify);
        params.put("newEmail", newEmail);
        params.put("newVerifyCode", newVerify);
        APJRequest.post(APJUrls.ResetEmail, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                listener.onSuccess(new APJUserModel(response.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Outside CR mode, the integrity token and root flag are attached and the token is cleared on
     * success. In CR mode neither is sent and the token is left untouched.
     */
    public static void guestLogin(@NonNull APJAccountListener listener) {
        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);
        // This isCR() check and the one in onSuccess below must stay in step, so a token is
        // cleared only on the path that sent it.
        if (!APJInitParam.isCR()) {
            params.put("playIntegrityToken", googleSafeToken == null ? "" : googleSafeToken);
            params.put("deviceIsRooted", APJDeviceUtil.isRooted() ? "1" : "0");
        }
        APJRequest.post(APJInitParam.isCR() ? APJUrls.APlusGuestLogin_CR : APJUrls.APlusGuestLogin, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                if (!APJInitParam.isCR()) {
                    googleSafeToken = "";
                }
                listener.onSuccess(new APJUserModel(response.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Sends the encrypted password, like register, but without the device, integrity or root
     * fields.
     */
    public static void linkAPJAccount(String email, String pwd, String verifyCode, @NonNull APJAccountListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("verifyCode", verifyCode);
        params.put("password", APJStringUtil.encryptPassword(pwd));
        APJRequest.post(APJUrls.LinkAPJAccount, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                listener.onSuccess(new APJUserModel(response.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Runs in this order: Google sign-out, the "account_logout" event, clearing the stored user,
     * closing SDK fragments, and AIHelp logout. The host is notified 1000 ms later, and only if a
     * callback was set when this method ran.
     */
    public static void sdkLogoutWithCallback() {
        APJLoginUtil.googleLogout();
        APJThirdManager.sdkEvent("account_logout", false);
        APJUserModel.clearAllLocalUserInfo();
        APJBaseFragment.closeAll();
        AIHelpSupport.logout();
        if (getSdkCallback() != null) {
            APJDeviceUtil.delay(1000, () -> getSdkCallback().onApjSDKLogoutSuccess());
        }
    }

    /**
     * Starts a two-step confirmation. The first confirm replaces the open dialog's text through
     * showSecondConfirm rather than opening a new dialog, and only the second confirm sends the
     * delete request.
     */
    public static void sdkDelete() {
        APJConfirmDialog.show(
                APJLanguageUtil.getString("delete_account"),
                APJLanguageUtil.getString("delete_account_content"),
                new APJConfirmAndCancelListener() {
                    @Override
                    public void onConfirmTap() {
                        showSecondConfirm();
                    }

                    @Override
                    public void onCancelTap() {
                        APJConfirmDialog.dismissDialog();
                    }
                }
        );
    }

    /**
     * APJConfirmDialog.update reuses the dialog opened by sdkDelete and gives it new text and new
     * listeners; cancel at either step just dismisses it.
     */
    private static void showSecondConfirm() {
        APJConfirmDialog.update(
                APJLanguageUtil.getString("second_apply_content"),
                APJLanguageUtil.getString("delete_account"),
                new APJConfirmAndCancelListener() {
                    @Override
                    public void onConfirmTap() {
                        deleteRequest();
                    }

                    @Override
                    public void onCancelTap() {
                        APJConfirmDialog.dismissDialog();
                    }
                });
    }

    /**
     * Posts an empty cpExtInfo with the loading indicator shown. Success logs the event, closes
     * the dialog and runs sdkLogoutWithCallback, which also schedules the host's logout callback
     * 1000 ms out, so the host receives both the logout and the delete callbacks. Failure keeps
     * the dialog open and shows the error as a toast.
     */
    private static void deleteRequest() {
        Map<String, Object> params = new HashMap<>();
        params.put("cpExtInfo", "");
        APJConfirmDialog.showLoading();
        APJRequest.post(APJInitParam.isCR() ? APJUrls.DeleteAccount_CR : APJUrls.DeleteAccount, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                APJThirdManager.sdkEvent("account_delete", false);
                APJConfirmDialog.dismissLoading();
                APJConfirmDialog.dismissDialog();
                sdkLogoutWithCallback();
                APJDeviceUtil.delay(1000, () -> {
                    // Calls the host callback without a null check, unlike the logout callback,
                    // which is guarded.
                    getSdkCallback().onApjSDKAccountDeleteSuccess();
                });
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                APJConfirmDialog.dismissLoading();
                APJConfirmDialog.showToast(errorModel.getErrorMsg());
            }
        });
    }

    /**
     * The login type's numeric value is sent as a string and a null nickname as an empty string.
     * The integrity token and root flag are added, and the token cleared on success, only outside
     * CR mode, as in guestLogin.
     */
    public static void thirdLogin(APJLoginType loginType, String thirdId, String thirdName, @NonNull APJAccountListener listener) {
        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);
        params.put("thirdPartyType", String.valueOf(loginType.getValue()));
        params.put("thirdPartyUserId", thirdId);
        params.put("thirdPartyNickname", thirdName == null ? "" : thirdName);
        if (!APJInitParam.isCR()) {
            params.put("playIntegrityToken", googleSafeToken == null ? "" : googleSafeToken);
            params.put("deviceIsRooted", APJDeviceUtil.isRooted() ? "1" : "0");
        }
        APJRequest.post(APJInitParam.isCR() ? APJUrls.ThirdLogin_CR : APJUrls.ThirdLogin, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                if (!APJInitParam.isCR()) {
                    googleSafeToken = "";
                }
                listener.onSuccess(new APJUserModel(response.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Builds the same third-party fields as thirdLogin but sends no integrity or root data; the
     * reply is parsed into an updated user model.
     */
    public static void thirdBind(APJLoginType loginType, String thirdId, String thirdName, @NonNull APJAccountListener listener) {
        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);
        params.put("thirdPartyType", String.valueOf(loginType.getValue()));
        params.put("thirdPartyUserId", thirdId);
        params.put("thirdPartyNickname", thirdName == null ? "" : thirdName);
        APJRequest.post(APJInitParam.isCR() ? APJUrls.BindThird_CR : APJUrls.BindThird, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                listener.onSuccess(new APJUserModel(response.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Sends the same fields as thirdBind to the unbind endpoint, so the server knows which linked
     * account to remove.
     */
    public static void thirdUnBind(APJLoginType loginType, String thirdId, String thirdName, @NonNull APJAccountListener listener) {
        Map<String, Object> params = new HashMap<>();
        addCommonParam(params);
        params.put("thirdPartyType", String.valueOf(loginType.getValue()));
        params.put("thirdPartyUserId", thirdId);
        params.put("thirdPartyNickname", thirdName == null ? "" : thirdName);
        APJRequest.post(APJInitParam.isCR() ? APJUrls.UnBindThird_CR : APJUrls.UnBindThird, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                listener.onSuccess(new APJUserModel(response.getDataObject()));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                listener.onFail(errorModel.getErrorCode(), errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Does three things in order. It stores the role level in the config, where the purchase
     * uploads read it as gLevel. It sends analytics identities when a role id and a ThinkingData
     * app id exist. It posts the role to the server unless an identical upload for this role id is
     * already recorded.
     */
    public static void syncRoleInfo(String accountId, String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        APJInitParam configParams = getSdkParam();
        configParams.setGLevel(roleLevel);
        // The analytics block runs before the empty-parameter check, so ThinkingData and AppsFlyer
        // still receive the role id even when accountId or serverId is empty.
        if (!APJStringUtil.isEmpty(roleId) && !APJStringUtil.isEmpty(configParams.getThinkingDataAppId())) {
            try {
                TDAnalytics.login(roleId); // 设置用户ID
                JSONObject properties = new JSONObject();
                properties.put("sdk_open_id", APJUserModel.userId());
                properties.put("sdk_role_id", roleId);
                properties.put("sdk_role_name", roleName);
                properties.put("sdk_game_account_id", accountId);
                properties.put("sdk_device_id", APJDeviceUtil.getDID());
                properties.put("sdk_install_id", APJDeviceUtil.getPID());
                TDAnalytics.userSet(properties);
                // AppsFlyer data is set only when an AppsFlyer key is configured; it links the
                // role id, install id, device id and root and emulator flags to this user.
                if (!APJStringUtil.isEmpty(configParams.getAppsflyerKey())) {
                    TDAnalytics.enableThirdPartySharing(1);
                    Map<String, Object> data = new HashMap<>();
                    data.put("ta_account_id", roleId);
                    data.put("ta_distinct_id", APJDeviceUtil.getPID());
                    data.put("sdk_device_id", APJDeviceUtil.getDID());
                    data.put("is_rooted", APJDeviceUtil.isRooted() ? "1" : "0");
                    data.put("is_emulator", APJDeviceUtil.isEmulator() ? "1" : "0");
                    AppsFlyerLib.getInstance().setAdditionalData(data);
                    AppsFlyerLib.getInstance().setCustomerUserId(APJUserModel.userId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every call logs here, and nothing is posted, when the account, server or role id is
        // empty; serverName, roleName and roleLevel may be empty.
        if (APJStringUtil.isEmpty(accountId) || APJStringUtil.isEmpty(serverId) || APJStringUtil.isEmpty(roleId)) {
            APJDeviceUtil.print("syncRoleInfo() Error: param can't be empty!");
            return;
        }
        // The push token is part of both the hash and the request, so a changed token causes a new
        // upload for the same role.
        String fcmToken = APJLocalUtil.getGlobalString("FMC_Notify_Token_Key", "");
        // Fields are joined without separators and then hashed. For example, "a1", "s1", "r1", an
        // empty token, "S", "N" and "10" hash the string "a1s1r1SN10". roleLevel is part of the
        // key but is not posted, so a level change alone still sends a new request.
        String uploadkey = APJStringUtil.md5(accountId + serverId + roleId + fcmToken + serverName + roleName + roleLevel);
        // The hash is stored under the raw role id as the key, so each role id keeps only its
        // latest upload hash.
        String localData = APJLocalUtil.getGlobalString(roleId, "");
        if (uploadkey.equals(localData)) {
            APJDeviceUtil.print("syncRoleInfo had uploaded!");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("gAccountId", accountId);
        params.put("gServerId", serverId);
        params.put("gServerName", serverName);
        params.put("gRoleId", roleId);
        params.put("gRoleName", roleName);
        params.put("gRoleFcmToken", fcmToken);
        APJRequest.post(APJInitParam.isCR() ? APJUrls.SyncRoleInfo_CR : APJUrls.SyncRoleInfo, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                // Saved only after success, so a failed upload is tried again on the next call
                // with the same values.
                APJLocalUtil.saveGlobalString(roleId, uploadkey);
                APJDeviceUtil.print("syncRoleInfo Success !");
            }

            @Override
            public void onFail(APJErrorModel error) {
                APJDeviceUtil.print("syncRoleInfo Error: " + error.getErrorMsg());
            }
        });
    }

    /**
     * Builds the server order for a product before the purchase. Null notify URL, refund URL and
     * ext info are sent as empty strings, and the price currency and amount come from the product
     * model. Success is reported only when the reply has both order ids; otherwise the reply's
     * code and service message go to onFail.
     */
    public static void createOrder(String productId,
                                   String cpAccountId,
                                   String cpServerId,
                                   String cpRoleId,
                                   String cpOrderId,
                                   String cpPayTempNotifyUrl,
                                   String cpTempRefundUrl,
                                   String cpExtInfo,
                                   @NonNull APJProductModel product,
                                   @NonNull APJOrderListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("cpOrderId", cpOrderId);
        params.put("cpPayTempNotifyUrl", cpPayTempNotifyUrl == null ? "" : cpPayTempNotifyUrl);
        params.put("cpExtInfo", cpExtInfo == null ? "" : cpExtInfo);
        params.put("cpAccountId", cpAccountId);
        params.put("cpServerId", cpServerId);
        params.put("cpRoleId", cpRoleId);
        params.put("productId", productId);
        params.put("payPlatformId", "2");
        params.put("tpptType", "2");
        params.put("sdkUdid", APJDeviceUtil.getDID());
        params.put("cpTempRefundUrl", cpTempRefundUrl == null ? "" : cpTempRefundUrl);
        params.put("playerOrderCurrency", product.getPriceCurrencyCode());
        // Sends the price times 100. For example, a getPriceAmountMicros() of 1.99 becomes 199.
        // Math.ceil rounds any fractional result up before the cast to long.
        params.put("playerOrderAmount", (long) Math.ceil(product.getPriceAmountMicros() * 100.0));
        APJRequest.post(APJInitParam.isCR() ? APJUrls.CreateOrder_CR : APJUrls.CreateOrder, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                // These names shadow the cpOrderId parameter, so the listener receives the
                // server's values, not the ones the caller passed in.
                String apjOrderId = response.getValue("apjOrderUUID");
                String cpOrderId = response.getValue("cpOrderId");
                if (APJStringUtil.isEmpty(apjOrderId) || APJStringUtil.isEmpty(cpOrderId)) {
                    listener.onFail(response.getCode(), response.getServiceMsg());
                } else {
                    listener.onSuccess(apjOrderId, cpOrderId);
                }
            }

            @Override
            public void onFail(APJErrorModel error) {
                listener.onFail(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * Builds a server order from a purchase that already exists, using its package name, order id,
     * token and product id. optString yields an empty string for any missing field. An incomplete
     * reply and any exception, such as unparsable purchase JSON, both report -1000 with its
     * localized text. Every failure passes an empty order id, since no server order id exists yet.
     */
    public static void createOrder_TuiJian(Purchase purchase,
                                           String cpAccountId,
                                           String cpServerId,
                                           String cpRoleId,
                                           String cpPayTempNotifyUrl,
                                           String cpTempRefundUrl,
                                           @NonNull APJProductModel product,
                                           @NonNull APJUploadPurchaseListener listener) {
        try {
            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
            String packageName = jsonObject.optString("packageName");
            final String orderId = jsonObject.optString("orderId");
            String purchaseToken = jsonObject.optString("purchaseToken");
            final String productId = jsonObject.optString("productId");

            Map<String, Object> params = new HashMap<>();
            params.put("tpptReceiptId", orderId);
            params.put("iabPurchaseToken", purchaseToken);
            params.put("appBundleId", packageName);
            params.put("cpPayTempNotifyUrl", cpPayTempNotifyUrl == null ? "" : cpPayTempNotifyUrl);
            params.put("cpTempRefundUrl", cpTempRefundUrl == null ? "" : cpTempRefundUrl);
            params.put("cpAccountId", cpAccountId);
            params.put("cpServerId", cpServerId);
            params.put("cpRoleId", cpRoleId);
            params.put("productId", productId);
            params.put("sdkUdid", APJDeviceUtil.getDID());
            params.put("playerOrderCurrency", product.getPriceCurrencyCode());
            // Uses the same amount rule as createOrder: price times 100, rounded up. A value of
            // 1.99 sends 199.
            params.put("playerOrderAmount", (long) Math.ceil(product.getPriceAmountMicros() * 100.0));
            APJRequest.post(APJInitParam.isCR() ? APJUrls.CreateOrder_TuiJian_CR : APJUrls.CreateOrder_TuiJian, params, new APJRequestCallback() {
                @Override
                public void onSuccess(APJResponseModel response) {
                    String apjOrderId = response.getValue("apjOrderUUID");
                    String cpOrderId = response.getValue("cpOrderId");
                    if (APJStringUtil.isEmpty(apjOrderId) || APJStringUtil.isEmpty(cpOrderId)) {
                        listener.onFail("", -1000, APJLanguageUtil.getCodeString(-1000));
                    } else {
                        listener.onSuccess(productId, apjOrderId, cpOrderId);
                    }
                }

                @Override
                public void onFail(APJErrorModel error) {
                    listener.onFail("", error.getErrorCode(), error.getErrorMsg());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail("", -1000, APJLanguageUtil.getCodeString(-1000));
        }
    }

    public static void uploadPurchase(Purchase purchase, @NonNull APJUploadPurchaseListener listener, @NonNull VCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
            String packageName = jsonObject.optString("packageName");
            final String orderId = jsonObject.optString("orderId");
            String purchaseToken = jsonObject.optString("purchaseToken");
            final String productId = jsonObject.optString("productId");
            final String apjOrderId = jsonObject.optString("obfuscatedProfileId");
            final String cpOrderId = jsonObject.optString("obfuscatedAccountId");
            // getSdkParam() is dereferenced inside the try, so a null config ends in the catch
            // block and the -1000 failure.
            boolean verifyPurchase = APJBillingSecurity.verifyPurchase(productId, getSdkParam().getGoogleBase64Key(), purchase.getOriginalJson(), purchase.getSignature());
            if (!verifyPurchase) {
                APJDeviceUtil.print("Local purchase verify error, apjOrderId = " + apjOrderId);
                listener.onFail(apjOrderId, 13026, "Local purchase verify error");
                uploadError(apjOrderId, 13026);
                return;
            }
            // Only when both ids are empty is the purchase handed to the VCallback, with neither
            // listener method called; if just one id is empty, the upload still goes ahead.
            if (APJStringUtil.isEmpty(apjOrderId) && APJStringUtil.isEmpty(cpOrderId)) {
                callback.callback();
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("apjOrderUUID", apjOrderId);
            params.put("tpptReceiptId", orderId);
            params.put("iabPurchaseToken", purchaseToken);
            params.put("appBundleId", packageName);
            params.put("productId", productId);
            params.put("tpptType", "2");
            params.put("sdkUdid", APJDeviceUtil.getDID());
            params.put("appPlatform", "2");
            params.put("appChannelId", getSdkParam().getAppChannelId());
            params.put("deviceBrand", APJDeviceUtil.getDeviceBrand());
            params.put("deviceModel", APJDeviceUtil.getDeviceModel());
            params.put("deviceOsVersion", APJDeviceUtil.getDeviceOsVersion());
            params.put("gLevel", getSdkParam().getGLevel());
            params.put("gReferrerMedia", APJDeviceUtil.getReferrerMedia());
            APJRequest.post(APJInitParam.isCR() ? APJUrls.PaySuccess_CR : APJUrls.PaySuccess, params, new APJRequestCallback() {
                @Override
                public void onSuccess(APJResponseModel response) {
                    listener.onSuccess(productId, apjOrderId, cpOrderId);
                }

                @Override
                public void onFail(APJErrorModel error) {
                    listener.onFail(apjOrderId, error.getErrorCode(), error.getErrorMsg());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail("", -1000, APJLanguageUtil.getCodeString(-1000));
        }
    }


    /**
     * Checks the signature like uploadPurchase but has no empty-id shortcut. It also adds the
     * account, server and role ids that APJThirdManager holds for the current role. The map is
     * built now, and the post runs 3000 ms later, so role info changed during the delay is not
     * picked up.
     */
    public static void uploadSubscriptionOrder(Purchase purchase, @NonNull APJUploadPurchaseListener listener) {
        try {
            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
            String packageName = jsonObject.optString("packageName");
            final String orderId = jsonObject.optString("orderId");
            String purchaseToken = jsonObject.optString("purchaseToken");
            final String productId = jsonObject.optString("productId");
            final String apjOrderId = jsonObject.optString("obfuscatedProfileId");
            final String cpOrderId = jsonObject.optString("obfuscatedAccountId");
            boolean verifyPurchase = APJBillingSecurity.verifyPurchase(productId, getSdkParam().getGoogleBase64Key(), purchase.getOriginalJson(), purchase.getSignature());
            if (!verifyPurchase) {
                APJDeviceUtil.print("Local purchase verify error, apjOrderId = " + apjOrderId);
                listener.onFail(apjOrderId, 13026, "Local purchase verify error");
                uploadError(apjOrderId, 13026);
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("apjOrderUUID", apjOrderId);
            params.put("tpptReceiptId", orderId);
            params.put("iabPurchaseToken", purchaseToken);
            params.put("appBundleId", packageName);
            params.put("productId", productId);
            params.put("tpptType", "2");
            params.put("sdkUdid", APJDeviceUtil.getDID());
            params.put("appPlatform", "2");
            params.put("appChannelId", getSdkParam().getAppChannelId());
            params.put("deviceBrand", APJDeviceUtil.getDeviceBrand());
            params.put("deviceModel", APJDeviceUtil.getDeviceModel());
            params.put("deviceOsVersion", APJDeviceUtil.getDeviceOsVersion());
            params.put("gLevel", getSdkParam().getGLevel());
            params.put("gReferrerMedia", APJDeviceUtil.getReferrerMedia());
            params.put("cpAccountId", APJThirdManager.getRoleInfo("gAccountId"));
            params.put("cpServerId", APJThirdManager.getRoleInfo("gServerId"));
            params.put("cpRoleId", APJThirdManager.getRoleInfo("gRoleId"));
            APJDeviceUtil.delay(3000, () -> {
                APJRequest.post(APJInitParam.isCR() ? APJUrls.SubsPaySuccess_CR : APJUrls.SubsPaySuccess, params, new APJRequestCallback() {
                    @Override
                    public void onSuccess(APJResponseModel response) {
                        listener.onSuccess(productId, apjOrderId, cpOrderId);
                    }

                    @Override
                    public void onFail(APJErrorModel error) {
                        listener.onFail(apjOrderId, error.getErrorCode(), error.getErrorMsg());
                    }
                });
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail("", -1000, APJLanguageUtil.getCodeString(-1000));
        }
    }

    /**
     * Reports a payment error code to the server unless the code is 4001, which is skipped. A null
     * order id is sent as an empty string. For example, code 13026 is sent with the memo
     * "Android_eCode_13026".
     */
    public static void uploadError(final String apjOrderId, int errorCode) {
        if (errorCode == 4001) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("apjOrderUUID", apjOrderId == null ? "" : apjOrderId);
        // The explicit locale keeps the digits the same whatever locale the device uses.
        params.put("orderMemo", String.format(Locale.CHINA, "Android_eCode_%d", errorCode));
        params.put("sdkUdid", APJDeviceUtil.getDID());
        APJRequest.post(APJInitParam.isCR() ? APJUrls.PayFail_CR : APJUrls.PayFail, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                APJDeviceUtil.print("uploadError() 提交成功！" + apjOrderId);
            }

            @Override
            public void onFail(APJErrorModel error) {
                APJDeviceUtil.print("uploadError() 提交失败！");
            }
        });
    }

    /**
     * A user already marked adult is allowed at once with no request. Otherwise the reply's
     * isAdult caches adult status locally only when it is 1, and the callback gets true only when
     * isOverLimit is 0. Integer.parseInt throws if either field is missing or not numeric, and
     * then neither callback branch runs.
     */
    public static void checkPayment_JP(Callback<Boolean> callback) {
        if (APJUserModel.isAdult()) {
            callback.callback(true);
            return;
        }
        APJRequest.post(APJUrls.CheckPayLimit_JP, null, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                int isOverLimit = Integer.parseInt(response.getValue("isOverLimit"));
                int isAdult = Integer.parseInt(response.getValue("isAdult"));
                if (isAdult == 1) {
                    APJLocalUtil.saveGlobalString("Is_Adult_Key", "isAdult");
                }
                if (isOverLimit == 0) {
                    callback.callback(true);
                } else {
                    callback.callback(false);
                }
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                // On request failure the boolean callback is not called; the host's payment-fail
                // callback receives the request error code instead.
                getSdkCallback().onApjSDKPaymentFail(APJRequest.RequestErrorCode, APJLanguageUtil.getCodeString(APJRequest.RequestErrorCode));
            }
        });
    }

    /**
     * Skips the request when the user is adult or a birthday is already recorded. Otherwise it
     * shows a loading indicator and caches the set state only when the server reports 1, so a "not
     * set" reply is asked again next time.
     */
    public static void checkBirthdaySetOrNot_JP(Callback<Boolean> callback) {
        if (APJUserModel.isAdult() || APJUserModel.isBirthdaySet()) {
            callback.callback(true);
            return;
        }
        APJLoading.showLoading();
        APJRequest.post(APJUrls.CheckBirthdaySet_JP, null, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                APJLoading.dismissLoading();
                int isSetBirthday = Integer.parseInt(response.getValue("isSetBirthday"));
                if (isSetBirthday == 1) {
                    APJLocalUtil.saveGlobalString("Is_Birthday_Set_Key", "birthdaySet");
                    callback.callback(true);
                } else {
                    callback.callback(false);
                }
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                APJLoading.dismissLoading();
                getSdkCallback().onApjSDKPaymentFail(APJRequest.RequestErrorCode, APJLanguageUtil.getCodeString(APJRequest.RequestErrorCode));
            }
        });
    }

    /**
     * Posts the birthday string as given, with no format check here, and on success marks the
     * birthday as set in local storage for checkBirthdaySetOrNot_JP.
     */
    public static void setBirthday_JP(String birthday, @NonNull Callback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("birthday", birthday);
        APJRequest.post(APJUrls.SetBirthday_JP, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                APJLocalUtil.saveGlobalString("Is_Birthday_Set_Key", "birthdaySet");
                callback.callback(true);
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                callback.callback(false);
            }
        });
    }

    /**
     * Asks the server for a login URL tied to the given state value and opens it in the in-app web
     * activity. An empty URL and a failed request both show the same toast.
     */
    public static void OpenCrUrl(@NonNull LoginOrBindType value) {
        APJLoading.showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("appChannelKey", getSdkParam().getCrLoginAppChannelKey());
        params.put("state", value.getValue());
        APJRequest.post(APJInitParam.isCR() ? APJUrls.GetCRLoginUrl_CR : APJUrls.GetCRLoginUrl, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                APJLoading.dismissLoading();
                String loginUrl = response.getValue("loginUrl");
                if (APJStringUtil.isEmpty(loginUrl)) {
                    APJToastDialog.showToast("CR login url request fail");
                } else {
                    APJWebActivity.startWithUrl(loginUrl);
                }
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                APJLoading.dismissLoading();
                APJToastDialog.showToast("CR login url request fail");
            }
        });
    }

    /**
     * Refreshes the CR access token and maps the JWT "benefits" claim to a VIP level, checking
     * from the highest tier down. For example, ["cr_premium", "cr_fan_pack"] yields 4, because the
     * fan pack check comes before premium. A missing claim or one with no match yields 2, and an
     * empty token or a failed refresh yields -1.
     */
    public static void refreshCrToken() {
        if (isCrLoading) {
            return; // 避免重复刷新
        }
        isCrLoading = true;
        getCrAccessToken(accessToken -> {
            // The guard is cleared before the token is decoded, so an exception while decoding
            // cannot leave refreshCrToken blocked.
            isCrLoading = false;
            if (APJStringUtil.isEmpty(accessToken)) {
                getSdkCallback().onApjSDKUserVipType(-1, " Access token is empty");
                return;
            }
            JWT jwt = new JWT(accessToken);
            List<String> roles = jwt.getClaim("benefits").asList(String.class);
            APJDeviceUtil.print("cr_benefits = " + roles);
            if (roles != null && (roles.contains("cr_premium_plus") || roles.contains("PremiumPlus"))) {
                getSdkCallback().onApjSDKUserVipType(5, "cr_ultimate_fan");
            } else if (roles != null && (roles.contains("cr_fan_pack") || roles.contains("FanPack"))) {
                getSdkCallback().onApjSDKUserVipType(4, "cr_mega_fan");
            } else if (roles != null && (roles.contains("cr_premium") || roles.contains("Premium"))) {
                getSdkCallback().onApjSDKUserVipType(3, "cr_fan");
            } else {
                getSdkCallback().onApjSDKUserVipType(2, "cr_account");
            }
        }, unused -> {
            isCrLoading = false;
            getSdkCallback().onApjSDKUserVipType(-1, " Refresh token fail.");
        });
    }

    /**
     * Fetches a fresh CR access token and posts the purchase's package name, product id as sku,
     * and token with a Bearer header. Only success reaches the caller; a failed token fetch,
     * request or JSON parse is just logged.
     */
    public static void sendCrVipRequest(Purchase purchase, @NonNull Callback<Void> success) {
        try {
            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
            String packageName = jsonObject.optString("packageName");
            String purchaseToken = jsonObject.optString("purchaseToken");
            String sku = jsonObject.optString("productId");
            getCrAccessToken(accessToken -> {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                Map<String, Object> params = new HashMap<>();
                params.put("package_name", packageName);
                params.put("sku", sku);
                params.put("purchase_token", purchaseToken);
                APJRequest.post(APJUrls.CrVipNotifyUrl_CR, headers, params, new APJRequestCallback() {
                    @Override
                    public void onSuccess(APJResponseModel response) {
                        success.callback(null);
                    }

                    @Override
                    public void onFail(APJErrorModel error) {
                        APJDeviceUtil.print("sendCrVipRequest 请求失败");
                    }
                });

            }, unused -> {
                APJDeviceUtil.print("sendCrVipRequest accessToken请求失败");
            });
        } catch (Exception e) {
            APJDeviceUtil.print("sendCrVipRequest 提交失败.");
            e.printStackTrace();
        }
    }

    /**
     * Trades the stored CR refresh token for an access token. An empty refresh token or client id
     * fails at once, before any request. The Basic header encodes the client id with an empty
     * secret, so client id "abc" encodes "abc:". NO_WRAP keeps a line break out of the header
     * value. The new access token goes only to success and is not stored.
     */
    private static void getCrAccessToken(@NonNull Callback<String> success, @NonNull Callback<Void> fail) {
        String refreshToken = APJLocalUtil.getGlobalString("cr_refresh_token_key", "");
        String clientId = APJLocalUtil.getGlobalString("cr_client_id_key", "");
        if (APJStringUtil.isEmpty(refreshToken)) {
            APJDeviceUtil.print("getCrAccessToken失败：refreshToken是空");
            fail.callback(null);
            return;
        }
        if (APJStringUtil.isEmpty(clientId)) {
            APJDeviceUtil.print("getCrAccessToken失败：clientId是空");
            fail.callback(null);
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        String authorization = "Basic " + Base64.encodeToString((clientId + ":").getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", authorization);
        Map<String, Object> params = new HashMap<>();
        params.put("refresh_token", refreshToken);
        params.put("grant_type", "refresh_token");
        APJRequest.post(APJUrls.CRRefreshTokenUrl_CR, headers, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                String accessToken = response.getValue("access_token");
                if (!APJStringUtil.isEmpty(accessToken)) {
                    APJDeviceUtil.print("getCrAccessToken成功");
                    success.callback(accessToken);
                } else {
                    APJDeviceUtil.print("getCrAccessToken失败：access_token是空");
                    fail.callback(null);
                }
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                APJDeviceUtil.print("getCrAccessToken失败：请求失败");
                fail.callback(null);
            }
        });
    }

    /**
     * A cached birthday flag of "1" answers at once from local values. Otherwise both flags come
     * from the server and are cached as "0" or "1", and a cached "0" still triggers a request next
     * time. Request failure reports false with APJAdultEnum.NotSet.
     */
    public static void checkBirthdaySet() {
        String localIsAdult = APJLocalUtil.getGlobalString("Is_Adult_Key_CR", "");
        String isSetBirthday = APJLocalUtil.getGlobalString("Is_Birthday_Set_Key_CR", "");
        if ("1".equals(isSetBirthday)) {
            getSdkCallback().onApjCheckBirthdayResult(true, "success", true, APJAdultEnum.fromString(localIsAdult));
            return;
        }
        APJRequest.post(APJUrls.CheckBirthdaySet_CR, null, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                int isAdult = Integer.parseInt(response.getValue("isAdult"));
                int isBirthdaySet = Integer.parseInt(response.getValue("isSetBirthday"));
                APJLocalUtil.saveGlobalString("Is_Adult_Key_CR", String.valueOf(isAdult));
                APJLocalUtil.saveGlobalString("Is_Birthday_Set_Key_CR", String.valueOf(isBirthdaySet));
                getSdkCallback().onApjCheckBirthdayResult(true, "success", isBirthdaySet == 1, APJAdultEnum.fromString(String.valueOf(isAdult)));
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                getSdkCallback().onApjCheckBirthdayResult(false, "request fail", false, APJAdultEnum.NotSet);
            }
        });
    }

    /**
     * The date must pass APJStringUtil.isBirthDate before anything is sent. On success the host
     * first gets the set result; both cached flags are then emptied so the following
     * checkBirthdaySet call skips the cache and reports fresh values.
     */
    public static void setBirthday(String date) {
        if (!APJStringUtil.isBirthDate(date)) {
            getSdkCallback().onApjSetBirthdayResult(false, "error birthday date");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("birthday", date);
        APJRequest.post(APJUrls.SetBirthday_CR, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                getSdkCallback().onApjSetBirthdayResult(true, "success");
                APJLocalUtil.saveGlobalString("Is_Adult_Key_CR", "");
                APJLocalUtil.saveGlobalString("Is_Birthday_Set_Key_CR", "");
                checkBirthdaySet();
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                getSdkCallback().onApjSetBirthdayResult(false, "request fail");
            }
        });
    }

    /**
     * A null map is ignored. The device type and OS are fixed literals, and the other five fields
     * come from APJDeviceUtil each time.
     */
    private static void addCommonParam(Map<String, Object> params) {
        if (params == null) {
            return;
        }
        params.put("deviceUdid", APJDeviceUtil.getDID());
        params.put("deviceUpid", APJDeviceUtil.getPID());
        params.put("deviceBrand", APJDeviceUtil.getDeviceBrand());
        params.put("deviceModel", APJDeviceUtil.getDeviceModel());
        params.put("deviceType", "1");
        params.put("deviceOs", "2");
        params.put("deviceOsVersion", APJDeviceUtil.getDeviceOsVersion());
    }

    /**
     * Downloads on a worker thread and sets the image on the main thread. If the download or
     * decoding fails, decodeStream leaves the cache null, the view is not changed, and the next
     * call downloads again.
     */
    public static void setRewardImage(String url, ImageView view) {
        if (rewardBitmap != null) {
            view.setImageBitmap(rewardBitmap);
            return;
        }
        APJDeviceUtil.subThread(() -> {
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) imageUrl.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                rewardBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                httpURLConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            APJDeviceUtil.mainThread(() -> {
                if (rewardBitmap != null) {
                    view.setImageBitmap(rewardBitmap);
                }
            });
        });
    }

    /**
     * Returns any non-null cached value at once, including an empty string, so after a failure, a
     * consumed token or CR mode no new integrity request is made; no path in this class sets it
     * back to null. A fresh request uses a random nonce, stores the token or an empty string, and
     * delivers it on the main thread, dismissing the loading indicator when showLoading is true.
     */
    public static void getGoogleSafeToken(@NonNull Activity activity, boolean showLoading, @NonNull Callback<String> callback) {
        if (googleSafeToken != null) {
            callback.callback(googleSafeToken);
            return;
        }
        if (APJInitParam.isCR()) {
            googleSafeToken = "";
            callback.callback("");
            return;
        }
        if (showLoading) {
            APJLoading.showLoading(activity);
        }
        Task<IntegrityTokenResponse> tokenResponseTask = IntegrityManagerFactory.create(activity).requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(APJStringUtil.getUUID()).build());
        tokenResponseTask.addOnSuccessListener(response -> {
            googleSafeToken = response.token();
            APJDeviceUtil.mainThread(() -> {
                if (showLoading) {
                    APJLoading.dismissLoading();
                }
                callback.callback(googleSafeToken);
            });
            APJDeviceUtil.print("google token success.");
        }).addOnFailureListener(e -> {
            googleSafeToken = "";
            APJDeviceUtil.mainThread(() -> {
                if (showLoading) {
                    APJLoading.dismissLoading();
                }
                callback.callback(googleSafeToken);
            });
            APJDeviceUtil.print("google token fail:" + e.getLocalizedMessage());
        });
    }

    /**
     * Needs a configured CR client id; without one it only logs. The login-or-bind type is saved
     * for the redirect handler, and state joins the CR login type value, device id and a random
     * UUID with underscores. The redirect URI built from "crcr" and the client id must match the
     * one sent in getCrAccessTokenByCode.
     */
    public static void OpenCrUrl_SYSWeb(@NonNull LoginOrBindType loginOrBindType) {
        APJInitParam initParam = getSdkParam();
        if (initParam == null || APJStringUtil.isEmpty(initParam.getCrClientId())) {
            APJDeviceUtil.print("请在 json 配置文件里配置 crClientId。");
            return;
        }
        APJLocalUtil.saveGlobalString("cr_login_type_Key", loginOrBindType.getValue());
        String oauthState = String.format(Locale.US, "%d_%s_%s", APJLoginType.Crunchyroll.getValue(), APJDeviceUtil.getDID(), APJStringUtil.getUUID());
        String authorizeUrl = String.format(Locale.US,
                "https://sso.crunchyroll.com/authorize?client_id=%s&redirect_uri=crcr%s://auth&response_type=code&scope=offline_access&state=%s",
                initParam.getCrClientId(), initParam.getCrClientId(), oauthState);
        try {
            // The authorize page opens in a Custom Tab in the current activity; a launch failure
            // is logged and nothing is reported to the caller.
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(APJDeviceUtil.getActivity(), Uri.parse(authorizeUrl));
        } catch (Exception e) {
            APJDeviceUtil.print("打开系统浏览器报错");
            e.printStackTrace();
        }
    }

    /**
     * Exchanges the authorization code from the redirect on the same token endpoint used for
     * refresh, sending client_id in the body rather than in a Basic header. The code is stored
     * only when an access token comes back. The caller receives the account id, both tokens and
     * the client id, which getCrAccessToken later expects to find in local storage.
     */
    public static void getCrAccessTokenByCode(String code, @NonNull Callback<Map<String, String>> success, @NonNull Callback<Void> fail) {
        APJInitParam initParam = getSdkParam();
        if (initParam == null || APJStringUtil.isEmpty(initParam.getCrClientId())) {
            fail.callback(null);
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        Map<String, Object> params = new HashMap<>();
        params.put("grant_type", "authorization_code");
        params.put("client_id", initParam.getCrClientId());
        params.put("redirect_uri", String.format("crcr%s://auth", initParam.getCrClientId()));
        params.put("code", code);
        APJRequest.post(APJUrls.CRRefreshTokenUrl_CR, headers, params, new APJRequestCallback() {
            @Override
            public void onSuccess(APJResponseModel response) {
                String cr_userId = response.getValue("account_id");
                String cr_refreshToken = response.getValue("refresh_token");
                String cr_accessToken = response.getValue("access_token");
                if (!APJStringUtil.isEmpty(cr_accessToken)) {
                    APJDeviceUtil.print("getCrAccessTokenByCode 成功");
                    APJLocalUtil.saveGlobalString("Pre_Use_Cr_Code_Key", code);
                    Map<String, String> data = new HashMap<>();
                    data.put("account_id", cr_userId);
                    data.put("refresh_token", cr_refreshToken);
                    data.put("access_token", cr_accessToken);
                    data.put("cr_client_id", initParam.getCrClientId());
                    success.callback(data);
                } else {
                    APJDeviceUtil.print("getCrAccessTokenByCode 失败：access_token是空");
                    fail.callback(null);
                }
            }

            @Override
            public void onFail(APJErrorModel errorModel) {
                APJDeviceUtil.print("getCrAccessToken失败：请求失败");
                fail.callback(null);
            }
        });
    }
}

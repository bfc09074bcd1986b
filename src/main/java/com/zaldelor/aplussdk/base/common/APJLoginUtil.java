/*
 * Drives the SDK's sign-in flows (email and password, guest, Google, Apple web sign-in and CR
 * scheme links) and the binding and unbinding of third-party accounts. Each network flow shows a
 * loading indicator and calls an APJHttp request. On success it dismisses the indicator, hands the
 * returned user model to saveToLocalAndCallback and fires analytics events; every failure goes
 * through performLoginFail. Google results come back through onActivityResult, keyed by the three
 * request-code constants. CR results arrive as a scheme Uri in processCrSchemeUrl, which picks
 * login, bind or unbind from the stored "cr_login_type_Key" value. State shared across calls is
 * the lazily created singleton, one optional bind/unbind success callback and a cached
 * GoogleSignInClient.
 */
package com.zaldelor.aplussdk.base.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zaldelor.aplussdk.base.language.APJLanguageKey;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.APJUrls;
import com.zaldelor.aplussdk.base.network.wrapper.APJAccountListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJBindType;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.third.APJThirdManager;
import com.zaldelor.aplussdk.base.ui.APJLoading;
import com.zaldelor.aplussdk.base.ui.APJLoginFragment;
import com.zaldelor.aplussdk.base.ui.APJLoginFragment_CR;
import com.zaldelor.aplussdk.base.ui.APJToastDialog;
import com.zaldelor.aplussdk.base.ui.activity.APJWebActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Instance methods are reached through getInstance(); the static helpers work without an instance,
 * and processCrSchemeUrl calls back into the singleton.
 */
public class APJLoginUtil {
    /**
     * Request codes for Google sign-in results: onActivityResult compares requestCode with these
     * three to decide whether the returned account is used to log in, bind or unbind.
     */
    public static final int Google_Login_Code = 9001;
    public static final int Google_Bind_Code = 8001;
    public static final int Google_UnBind_Code = 7001;

    /**
     * volatile is needed for the double-checked locking below, so a thread reading outside the
     * lock cannot see a partly constructed instance.
     */
    private volatile static APJLoginUtil singleton;

    /**
     * Invoked with the platform type after both a successful bind and a successful unbind; nothing
     * here clears it, so the last registered callback keeps firing for later operations.
     */
    private Callback<APJLoginType> successCallback;

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static APJLoginUtil getInstance() {
        if (singleton == null) {
            synchronized (APJLoginUtil.class) {
                if (singleton == null) {
                    singleton = new APJLoginUtil();
                }
            }
        }
        return singleton;
    }

    /**
     * Input is validated before any request or loading UI, so a bad email reports the
     * error_email_3111 key and a bad password the error_password_3112 key; when both are bad only
     * the email error is reported, because it is checked first.
     */
    public void emailLoginTap(final String email, final String password) {
        if (!APJStringUtil.isEmail(email)) {
            performLoginFail(APJLanguageKey.error_email_3111, APJLanguageUtil.getCodeString(APJLanguageKey.error_email_3111));
            return;
        }
        if (!APJStringUtil.isPassword(password)) {
            performLoginFail(APJLanguageKey.error_password_3112, APJLanguageUtil.getCodeString(APJLanguageKey.error_password_3112));
            return;
        }

        APJLoading.showLoading();

        APJHttp.accountLogin(email, password, new APJAccountListener() {
            @Override
            public void onSuccess(APJUserModel apjUserModel) {
                APJLoading.dismissLoading();
                // The email flow records APJ as the login type; the guest and third-party flows
                // write their own value to the same key, so it always holds the most recent
                // successful login.
                APJLocalUtil.saveGlobalString("Current_Login_Type_Key", APJLoginType.APJ.getValueString());
                // Logins pass CloseAll and true, while bind and unbind pass None and false, so
                // only a login closes every open SDK screen.
                apjUserModel.saveToLocalAndCallback(APJSaveType.EmailLogin, APJCloseType.CloseAll, true);
                APJThirdManager.sdkEvent("login_email", false);

                // 记录登录的邮箱
                APJLocalUtil.saveGlobalString("Pre_Login_Email_Key", email);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                APJLoading.dismissLoading();
                // Server errors keep their own code and message and reach the same failure path as
                // local validation errors.
                performLoginFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * Guest login has no input to check, but otherwise follows the same show-loading, request,
     * dismiss-then-save sequence as email login.
     */
    public void guestLoginTap() {
        APJLoading.showLoading();
        APJHttp.guestLogin(new APJAccountListener() {
            @Override
            public void onSuccess(APJUserModel apjUserModel) {
                APJLoading.dismissLoading();
                APJLocalUtil.saveGlobalString("Current_Login_Type_Key", APJLoginType.Guest.getValueString());
                apjUserModel.saveToLocalAndCallback(APJSaveType.GuestLogin, APJCloseType.CloseAll, true);
                APJThirdManager.sdkEvent("login_guest", false);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                APJLoading.dismissLoading();
                performLoginFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * The three blocks are independent ifs, and the constants differ, so at most one runs; a
     * requestCode matching none of them is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Google_Login_Code) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // A failed task goes to the else branch; getResult(ApiException.class) rethrows a
                // failure as ApiException, which the catch below turns into the same failure
                // report.
                if (task.isSuccessful()) {
                    GoogleSignInAccount account = task.getResult(ApiException.class);

                    // Debug output of the account fields; Locale.CHINA does not change the result,
                    // since every placeholder is %s.
                    APJDeviceUtil.print(String.format(Locale.CHINA,
                            "Id: %s\n" +
                                    "Email: %s\n" +
                                    "displayName: %s\n" +
                                    "familyName: %s\n" +
                                    "givenName: %s",
                            account.getId(), account.getEmail(),
                            account.getDisplayName(), account.getFamilyName(), account.getGivenName()));
                    firebaseAuthWithGoogle(account.getIdToken());
                    // The server login uses the Google account ID as the third-party id and the
                    // display name as the name; the lambda runs only after a successful server
                    // login and logs "login_google".
                    startThirdLogin(APJLoginType.Google, account.getId(), account.getDisplayName(), b -> APJThirdManager.sdkEvent("login_google", false));
                } else {
                    APJDeviceUtil.print("google login fail: 10 ");
                    // A sign-in that did not succeed is reported with the error_login_fail_3101
                    // key, the same as an ApiException below.
                    performLoginFail(APJLanguageKey.error_login_fail_3101, APJLanguageUtil.getCodeString(APJLanguageKey.error_login_fail_3101));
                }

            } catch (ApiException e) {
                APJDeviceUtil.print("google login fail: " + e.getMessage());
                e.printStackTrace();
                performLoginFail(APJLanguageKey.error_login_fail_3101, APJLanguageUtil.getCodeString(APJLanguageKey.error_login_fail_3101));
            }
        }

        if (requestCode == Google_Bind_Code) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                if (task.isSuccessful()) {
                    GoogleSignInAccount account = task.getResult(ApiException.class);

                    APJDeviceUtil.print(String.format(Locale.CHINA,
                            "Id: %s\n" +
                                    "Email: %s\n" +
                                    "displayName: %s\n" +
                                    "familyName: %s\n" +
                                    "givenName: %s",
                            account.getId(), account.getEmail(),
                            account.getDisplayName(), account.getFamilyName(), account.getGivenName()));
                    firebaseAuthWithGoogle(account.getIdToken());
                    // On a successful bind the lambda links the Google identity in analytics
                    // through segmentIdentifyAndLinked.
                    startThirdBind(APJLoginType.Google, account.getId(), account.getDisplayName(), b -> APJThirdManager.segmentIdentifyAndLinked(APJLoginType.Google));
                } else {
                    // Bind failures use the literal code 4200 and an English message, and still
                    // reach onApjSDKLoginFail through performLoginFail.
                    performLoginFail(4200, "google bind fail");
                }

            } catch (ApiException e) {
                APJDeviceUtil.print("google login fail: " + e.getMessage());
                e.printStackTrace();
                performLoginFail(4200, "google bind fail");
            }
        }

        if (requestCode == Google_UnBind_Code) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                if (task.isSuccessful()) {
                    GoogleSignInAccount account = task.getResult(ApiException.class);

                    APJDeviceUtil.print(String.format(Locale.CHINA,
                            "Id: %s\n" +
                                    "Email: %s\n" +
                                    "displayName: %s\n" +
                                    "familyName: %s\n" +
                                    "givenName: %s",
                            account.getId(), account.getEmail(),
                            account.getDisplayName(), account.getFamilyName(), account.getGivenName()));
                    // Unbinding sends only the account ID and display name; the ID token is not
                    // used in this branch.
                    startThirdUnBind(APJLoginType.Google, account.getId(), account.getDisplayName(), b -> APJThirdManager.sdkEvent("unbind_google", false));
                }

            } catch (ApiException e) {
                APJDeviceUtil.print("google login fail: " + e.getMessage());
                e.printStackTrace();
                performLoginFail(4200, "google bind fail");
            }
        }
    }

    private static void firebaseAuthWithGoogle(String idToken) {
    }

    /**
     * 请求第三方登录
     *
     * @param type 第三方类型
     * @param id   第三方ID
     * @param name 第三方名字
     */
    public void startThirdLogin(final APJLoginType type, String id, String name, Callback<Boolean> callback) {
        // Shared by the Google and CR flows; the login type stored is the platform's own value
        // string, and the optional callback runs only after the user model has been saved.
        APJLoading.showLoading();

        APJHttp.thirdLogin(type, id, name, new APJAccountListener() {
            @Override
            public void onSuccess(APJUserModel apjUserModel) {
                APJLoading.dismissLoading();
                APJLocalUtil.saveGlobalString("Current_Login_Type_Key", type.getValueString());
                apjUserModel.saveToLocalAndCallback(APJSaveType.ThirdLogin, APJCloseType.CloseAll, true);
                if (callback != null)
                    callback.callback(true);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                APJLoading.dismissLoading();
                performLoginFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * Only one callback is kept: a later call replaces the earlier one, and passing null turns it
     * off.
     */
    public void setBindSuccessCallback(Callback<APJLoginType> successCallback) {
        this.successCallback = successCallback;
    }

    /**
     * Unlike a login, a bind leaves Current_Login_Type_Key unchanged. On success the caller's
     * callback runs first, then the registered successCallback, then the toast, then the host SDK
     * notification.
     */
    public void startThirdBind(final APJLoginType type, String id, String name, Callback<Boolean> callback) {
        APJLoading.showLoading();
        APJHttp.thirdBind(type, id, name, new APJAccountListener() {
            @Override
            public void onSuccess(APJUserModel apjUserModel) {
                APJLoading.dismissLoading();
                apjUserModel.saveToLocalAndCallback(APJSaveType.ThirdBind, APJCloseType.None, false);
                if (callback != null)
                    callback.callback(true);

                if (successCallback != null) {
                    successCallback.callback(type);
                }

                // 提示操作成功
                APJToastDialog.showToast(APJLanguageUtil.getString("operate_success"));

                // The host is told about the bind after local state is saved, so it sees the
                // updated user model.
                processBindCallback(type);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                APJLoading.dismissLoading();
                performLoginFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * Mirrors startThirdBind, but saves with the ThirdUnBind type and ends by notifying the host
     * of an unbind.
     */
    public void startThirdUnBind(final APJLoginType type, String id, String name, Callback<Boolean> callback) {
        APJLoading.showLoading();
        APJHttp.thirdUnBind(type, id, name, new APJAccountListener() {
            @Override
            public void onSuccess(APJUserModel apjUserModel) {
                APJLoading.dismissLoading();
                apjUserModel.saveToLocalAndCallback(APJSaveType.ThirdUnBind, APJCloseType.None, false);
                if (callback != null)
                    callback.callback(true);

                if (successCallback != null) {
                    successCallback.callback(type);
                }

                // 提示操作成功
                APJToastDialog.showToast(APJLanguageUtil.getString("operate_success"));

                processUnBindCallback(type);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                APJLoading.dismissLoading();
                performLoginFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * The host bind callback fires only while a current user exists; the VIP re-check runs either
     * way.
     */
    private void processBindCallback(APJLoginType type) {
        if (APJUserModel.currentUser() != null) {
            APJHttp.getSdkCallback().onApjBindThirdPlatformSuccess(getBindType(type));
        }
        APJThirdManager.checkUserVIPType();
    }

    /**
     * Same shape as processBindCallback, but reports an unbind to the host.
     */
    private void processUnBindCallback(APJLoginType type) {
        if (APJUserModel.currentUser() != null) {
            APJHttp.getSdkCallback().onApjUnBindThirdPlatformSuccess(getBindType(type));
        }
        APJThirdManager.checkUserVIPType();
    }

    /**
     * Maps a platform to the bind type the host callback expects; for example, Google maps to
     * BindToGoogleAccount, and any type without a match, such as Guest, falls through to
     * BindError.
     */
    private APJBindType getBindType(APJLoginType type) {
        if (type == APJLoginType.Apple) {
            return APJBindType.BindToAppleAccount;
        }
        if (type == APJLoginType.Google) {
            return APJBindType.BindToGoogleAccount;
        }
        if (type == APJLoginType.Crunchyroll) {
            return APJBindType.BindToCRAccount;
        }

        return APJBindType.BindError;
    }

    /**
     * Static so the static CR lambdas can use it. It shows the message first, then notifies the
     * host only if an SDK callback is registered, then logs the failure. Bind and unbind failures
     * also arrive here.
     */
    private static void performLoginFail(int errorCode, String errorMsg) {
        APJToastDialog.showToast(errorMsg);

        if (APJHttp.getSdkCallback() != null) {
            APJHttp.getSdkCallback().onApjSDKLoginFail(errorCode, errorMsg);
        }

        APJDeviceUtil.print("登录失败: " + errorCode + errorMsg);
    }

    /**
     * Opens Apple sign-in in the SDK web activity and returns silently when no Apple service id is
     * configured.
     */
    public void openAppleUrl(LoginOrBindType type) {

        try {

            APJInitParam param = APJHttp.getSdkParam();
            if (APJStringUtil.isEmpty(param.getAppleServiceId())) {
                return;
            }

            // The redirect target is built from the host, app key and channel key, using the CR
            // template when isCR() is true and the default template otherwise.
            String url = APJInitParam.isCR() ?
                    String.format(Locale.CHINA, APJUrls.AppleRedirectUrl_CR, APJUrls.getHost(), param.getAppKey(), param.getAppChannelKey()) :
                    String.format(Locale.CHINA, APJUrls.AppleRedirectUrl, APJUrls.getHost(), param.getAppKey(), param.getAppChannelKey());
            // state is channelId_DID_PID_timestamp, so every request carries a distinct value; for
            // example, a channel id of 5 at time 1000 gives "5_<did>_<pid>_1000".
            String callback = String.format(Locale.CHINA, "%s_%s_%s_%s", param.getAppChannelId(), APJDeviceUtil.getDID(), APJDeviceUtil.getPID(), System.currentTimeMillis());

            // The client id, redirect and state are URL-encoded; "code+id_token" and "name+email"
            // are inserted as is, because '+' already stands for the space separator in a query
            // string.
            url = String.format(Locale.CHINA, "https://appleid.apple.com/auth/authorize?client_id=%s&redirect_uri=%s&response_type=%s&response_mode=form_post&scope=%s&state=%s",
                    URLEncoder.encode(param.getAppleServiceId(), "utf-8"),
                    URLEncoder.encode(url, "utf-8"),
                    "code+id_token",
                    "name+email",
                    URLEncoder.encode(callback, "utf-8")
            );

            // type goes along so the web activity can tell a login from a bind.
            APJWebActivity.startWithUrl(url, type);

        } catch (Exception e) {
            // Any exception, such as an encoding error or missing init params, is only printed,
            // and no failure callback fires.
            e.printStackTrace();
        }

    }

    /**
     * isCR() picks which of the two login fragments is shown.
     */
    public static void showLoginAlert() {
        if (APJInitParam.isCR()) {
            APJLoginFragment_CR.newInstance().show();
        } else {
            APJLoginFragment.newInstance().show();
        }
    }


    /**
     * Cached client shared by startGoogleLogin and googleLogout; it is built from the first
     * activity passed in.
     */
    private static GoogleSignInClient mGoogleSignInClient;

    /**
     * Does not launch sign-in; it lazily builds and returns the client, requesting email and an ID
     * token for the configured server client id, and the caller starts the sign-in intent itself.
     */
    public static GoogleSignInClient startGoogleLogin(Activity activity) {
        if (mGoogleSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(APJHttp.getSdkParam().getGoogleServerClientId())
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        }
        return mGoogleSignInClient;
    }

    /**
     * With a cached client it only signs out and returns. Otherwise it builds a client from the
     * current activity, signs out, invalidates tokens for each "com.google" account, and then
     * clears the cache. Exceptions are swallowed.
     */
    public static void googleLogout() {
        try {
            if (mGoogleSignInClient != null) {
                mGoogleSignInClient.signOut();
                return;
            }
            mGoogleSignInClient = startGoogleLogin(APJDeviceUtil.getActivity());
            mGoogleSignInClient.signOut();

            AccountManager accountManager = AccountManager.get(APJDeviceUtil.getActivity());

            //注意Google账号的type为"com.google"
            Account[] accounts = accountManager.getAccountsByType("com.google");

            //对每个google账号调用invalidateAuthToken
            for (Account account : accounts) {
                accountManager.invalidateAuthToken(account.type, null);
            }

            // Clearing the cache makes the next startGoogleLogin build a fresh client.
            mGoogleSignInClient = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only links whose text starts with "crcr" are handled; a null or empty Uri, or any other
     * prefix, is logged and ignored.
     */
    public static void processCrSchemeUrl(Uri uri) {

        if (uri == null
                || APJStringUtil.isEmpty(uri.toString())
                || !uri.toString().startsWith("crcr")) {
            APJDeviceUtil.print("scheme url is null");
            return;
        }

        // The one-time "code" query parameter is what gets exchanged for tokens.
        String code = Uri.parse(uri.toString()).getQueryParameter("code");
        // The code last stored under this key is rejected, so the same link handled twice is not
        // exchanged again; this method only reads the key.
        String preCrCode = APJLocalUtil.getGlobalString("Pre_Use_Cr_Code_Key", "");


        if (APJStringUtil.isEmpty(code) || code.equals(preCrCode)) {
            APJDeviceUtil.print("scheme url 获取的code是空，或者code已经使用。");
            return;
        }

        // On success the token map is applied according to the action stored in cr_login_type_Key,
        // compared against the LoginOrBindType values; if none matches, the tokens are dropped.
        APJHttp.getCrAccessTokenByCode(code, map -> {

            String login_type = APJLocalUtil.getGlobalString("cr_login_type_Key", "");

            // A key missing from the map yields null, which is passed on unchanged.
            String cr_user_id = map.get("account_id");
            String refresh_token = map.get("refresh_token");
            String access_token = map.get("access_token");
            String client_id = map.get("cr_client_id");


            if (LoginOrBindType.Login.getValue().equals(login_type)) {
                // The CR name is sent empty. The tokens are cached only inside the success lambda,
                // so a failed server login leaves the earlier cached values in place.
                getInstance().startThirdLogin(APJLoginType.Crunchyroll, cr_user_id, "", b -> {

                    // 缓存记录用户ID、refresh_token和client_id
                    APJLocalUtil.saveGlobalString("cr_etp_user_id_key", cr_user_id);
                    APJLocalUtil.saveGlobalString("cr_refresh_token_key", refresh_token);
                    APJLocalUtil.saveGlobalString("cr_client_id_key", client_id);

                    APJThirdManager.sdkEvent("login_cr", false);
                });

            } else if (LoginOrBindType.Bind.getValue().equals(login_type)) {
                // A bind caches the same three values as a login, then links the identity in
                // analytics before logging "bind_cr".
                getInstance().startThirdBind(APJLoginType.Crunchyroll, cr_user_id, "", b -> {
                    // 缓存记录用户ID、refresh_token和client_id
                    APJLocalUtil.saveGlobalString("cr_etp_user_id_key", cr_user_id);
                    APJLocalUtil.saveGlobalString("cr_refresh_token_key", refresh_token);
                    APJLocalUtil.saveGlobalString("cr_client_id_key", client_id);

                    APJThirdManager.segmentIdentifyAndLinked(APJLoginType.Crunchyroll);
                    APJThirdManager.sdkEvent("bind_cr", false);
                });

            } else if (LoginOrBindType.UnBind.getValue().equals(login_type)) {
                // An unbind resets the cached values to empty strings, rather than removing the
                // keys.
                getInstance().startThirdUnBind(APJLoginType.Crunchyroll, cr_user_id, "", b -> {
                    // 清除缓存的用户ID、refresh_token和client_id
                    APJLocalUtil.saveGlobalString("cr_etp_user_id_key", "");
                    APJLocalUtil.saveGlobalString("cr_refresh_token_key", "");
                    APJLocalUtil.saveGlobalString("cr_client_id_key", "");

                    APJThirdManager.sdkEvent("unbind_cr", false);
                });
            }
        }, e -> {
            // A failed token exchange is reported as a login failure with a fixed English message,
            // even when the stored action was a bind or an unbind.
            performLoginFail(APJLanguageKey.error_login_fail_3101, "Login failed");
        });


    }
}

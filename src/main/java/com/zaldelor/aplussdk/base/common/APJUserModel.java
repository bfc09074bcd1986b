/*
 * Wraps the account JSON from the server and keeps one current account in memory, backed by its
 * JSON text in APJLocalUtil. currentUser loads it lazily from storage, saveToLocalAndCallback
 * replaces it after a login or bind, and clearAllLocalUserInfo blanks it along with related keys.
 * isLogin, userId and accessToken all read through currentUser, so they work after a restart
 * without a new login.
 */
package com.zaldelor.aplussdk.base.common;

import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.third.APJThirdManager;
import com.zaldelor.aplussdk.base.ui.APJBaseFragment;

import org.json.JSONObject;

/**
 * The account the server answers with. The last saved one is kept locally as JSON text.
 */
public class APJUserModel {
    private static final String UserInfoKey = "APJ_User_Info_Key";
    /**
     * The cached account; null means not loaded yet, or cleared.
     */
    private static APJUserModel current;

    private final JSONObject data;

    public APJUserModel(JSONObject data) {
        // A null body becomes an empty object, so getters return "" instead of failing.
        this.data = data == null ? new JSONObject() : data;
    }

    private String value(String key, String snakeKey) {
        // Tries the camelCase key first and falls back to the snake_case one, so either server
        // spelling works; an empty camelCase value also falls through.
        String result = data.optString(key, "");
        return APJStringUtil.isEmpty(result) ? data.optString(snakeKey, "") : result;
    }

    private String getUserId() {
        return value("userId", "user_id");
    }

    private String getAccessToken() {
        return value("accessToken", "access_token");
    }

    public String getUserEmail() {
        return value("email", "user_email");
    }

    public String getCrUserId() {
        String crUserId = value("crUserId", "cr_user_id");
        // Falls back to the CR user id stored on this device when the account carries none.
        return APJStringUtil.isEmpty(crUserId) ? APJLocalUtil.getGlobalString("cr_etp_user_id_key", "") : crUserId;
    }

    /**
     * The server's account type; without one, an account with an email is an APJ account.
     */
    public APJAccountType getAccountType() {
        String typeValue = value("accountType", "account_type");
        if (!APJStringUtil.isEmpty(typeValue)) {
            // A non-numeric value, or a number with no matching type, falls through to the email
            // rule: "2" gives Guest, while "9" or "abc" go on.
            try {
                APJAccountType type = APJAccountType.getType(Integer.parseInt(typeValue));
                if (type != null) {
                    return type;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if (!APJStringUtil.isEmpty(getUserEmail())) {
            return APJAccountType.APJ;
        }
        return getCurrentLoginType() == APJLoginType.Guest ? APJAccountType.Guest : APJAccountType.Third;
    }

    /**
     * The way the user last logged in on this device, as the login flows store it.
     */
    public APJLoginType getCurrentLoginType() {
        APJLoginType type = APJLoginType.getType(APJLocalUtil.getGlobalString("Current_Login_Type_Key", ""));
        return type == null ? APJLoginType.APJ : type;
    }

    /**
     * @param isLogin true when this ends a login: the game hears onApjSDKLoginSuccess and the
     *                continue-login streak is counted. Binds pass false.
     */
    public void saveToLocalAndCallback(APJSaveType saveType, APJCloseType closeType, boolean isLogin) {
        // Read before this instance becomes current, so the previous session can still be copied
        // from it.
        APJUserModel old = currentUser();
        try {
            // Bind answers may leave the session out; the session stays the same then.
            if (old != null && APJStringUtil.isEmpty(getAccessToken())) {
                data.put("accessToken", old.getAccessToken());
                if (APJStringUtil.isEmpty(getUserId())) {
                    data.put("userId", old.getUserId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Storage and the cache are updated before fragments close and before the game's callback
        // runs, so code inside the callback already sees the new account.
        APJLocalUtil.saveGlobalString(UserInfoKey, data.toString());
        current = this;
        APJDeviceUtil.print("saveToLocalAndCallback: " + saveType + " userId=" + getUserId());

        if (closeType == APJCloseType.CloseAll) {
            APJBaseFragment.closeAll();
        }
        if (isLogin) {
            if (APJHttp.getSdkCallback() != null) {
                APJHttp.getSdkCallback().onApjSDKLoginSuccess(this);
            }
            APJThirdManager.processContinueLoginEvent();
        }
    }

    public boolean isBindThird(APJLoginType type) {
        // Every type other than Google and Apple is checked against crUserId.
        String key = type == APJLoginType.Google ? "googleUserId" : type == APJLoginType.Apple ? "appleUserId" : "crUserId";
        return !APJStringUtil.isEmpty(data.optString(key, ""));
    }

    public static APJUserModel currentUser() {
        if (current == null) {
            // clearAllLocalUserInfo stores "" rather than removing keys, and this empty check
            // treats that as no user.
            String json = APJLocalUtil.getGlobalString(UserInfoKey, "");
            if (!APJStringUtil.isEmpty(json)) {
                try {
                    // Unparsable stored text leaves current null, so the next call reads the store
                    // again.
                    current = new APJUserModel(new JSONObject(json));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return current;
    }

    public static boolean isLogin() {
        // An account object without a token still counts as logged out.
        return !APJStringUtil.isEmpty(accessToken());
    }

    public static String userId() {
        APJUserModel user = currentUser();
        return user == null ? "" : user.getUserId();
    }

    public static String accessToken() {
        APJUserModel user = currentUser();
        return user == null ? "" : user.getAccessToken();
    }

    /**
     * Forgets the account and what belongs to it: session, login type, age flags, CR tokens and
     * the synced role.
     */
    public static void clearAllLocalUserInfo() {
        current = null;
        String[] keys = {UserInfoKey, "Current_Login_Type_Key", "Is_Adult_Key", "Is_Birthday_Set_Key",
                "Is_Adult_Key_CR", "Is_Birthday_Set_Key_CR", "cr_etp_user_id_key", "cr_refresh_token_key",
                "cr_client_id_key", "sync_role_id_key", "sync_role_info_key"};
        for (String key : keys) {
            APJLocalUtil.saveGlobalString(key, "");
        }
    }

    public static boolean isAdult() {
        // Any value other than the marker, including "" after a clear, means not adult.
        return "isAdult".equals(APJLocalUtil.getGlobalString("Is_Adult_Key", ""));
    }

    public static boolean isBirthdaySet() {
        return "birthdaySet".equals(APJLocalUtil.getGlobalString("Is_Birthday_Set_Key", ""));
    }

    @Override
    public String toString() {
        return data.toString();
    }
}

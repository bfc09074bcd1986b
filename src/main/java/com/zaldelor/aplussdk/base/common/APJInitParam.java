/*
 * Wraps the JSON config asset the SDK reads at start and exposes its fields through typed getters.
 * getConfigParam reads and checks the asset. The static flags instead look at whatever instance
 * APJHttp.getSdkParam holds, so they answer false until one is set. String getters return "" and
 * boolean getters return false for absent keys, so a missing field looks the same as an empty one.
 * gLevel is not in the file and lives in memory only.
 */
package com.zaldelor.aplussdk.base.common;

import android.app.Application;

import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK settings from the asset apj_sdk_config.json.
 */
public class APJInitParam {
    /**
     * Kept as parsed JSON and read again on each getter call; only the three required keys are
     * checked.
     */
    private final JSONObject config;
    /**
     * Starts as "" for each new instance and is never read from the asset.
     */
    private String gLevel = "";

    private APJInitParam(JSONObject config) {
        this.config = config;
    }

    /**
     * Returns null when the asset is missing, is not JSON, or lacks the app key, channel key or
     * channel secret.
     */
    public static APJInitParam getConfigParam() {
        Application app = APJDeviceUtil.getApplication();
        if (app == null) {
            APJDeviceUtil.print("getConfigParam: application is null!");
            return null;
        }
        // try-with-resources closes the asset stream on every path, including the early null
        // return.
        try (InputStream in = app.getAssets().open("apj_sdk_config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two 1024-byte reads still decodes correctly.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            APJInitParam param = new APJInitParam(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
            // A present but empty value fails the same way as a missing key.
            if (APJStringUtil.isEmpty(param.getAppKey()) || APJStringUtil.isEmpty(param.getAppChannelKey())
                    || APJStringUtil.isEmpty(param.getAppChannelSecret())) {
                APJDeviceUtil.print("apj_sdk_config.json: appKey, appChannelKey and appChannelSecret are required!");
                return null;
            }
            return param;
        } catch (Exception e) {
            APJDeviceUtil.print("apj_sdk_config.json read error: " + e.getMessage());
            return null;
        }
    }

    /**
     * optBoolean is true for a JSON true or the text true in any case, and false for anything else
     * or an absent key.
     */
    private static boolean flag(String key) {
        APJInitParam param = APJHttp.getSdkParam();
        return param != null && param.config.optBoolean(key);
    }

    public static boolean isCR() {
        return flag("isCR");
    }

    public static boolean isCREnableAgeLimit() {
        return flag("isCREnableAgeLimit");
    }

    public static boolean hideThirdPartLogin() {
        return flag("hideThirdPartLogin");
    }

    public static boolean hideCrLogin() {
        return flag("hideCrLogin");
    }

    public static boolean hideGuestLogin() {
        return flag("hideGuestLogin");
    }

    public static boolean hasSingular() {
        APJInitParam param = APJHttp.getSdkParam();
        // Both the key and the secret must be non-empty; either one alone gives false.
        return param != null && !APJStringUtil.isEmpty(param.getSingularKey()) && !APJStringUtil.isEmpty(param.getSingularSecret());
    }

    private String str(String key) {
        // Absent keys give ""; numbers and booleans come back as their text.
        return config.optString(key, "");
    }

    private List<String> list(String key) {
        // Null when the key is absent or is not an array; each element is converted with
        // optString, so a nested object becomes its JSON text.
        JSONArray array = config.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.optString(i));
        }
        return result;
    }

    public boolean isRelease() {
        return config.optBoolean("isRelease");
    }

    public boolean isPortrait() {
        return config.optBoolean("isPortrait");
    }

    public boolean isGDPRUser() {
        return config.optBoolean("isGDPRUser");
    }

    public boolean isEnableGoogleAd() {
        return config.optBoolean("enableGoogleAd");
    }

    public boolean isOpenJapanAgeLimit() {
        return config.optBoolean("openJapanAgeLimit");
    }

    public boolean isAiHelpUseSystemLanguage() {
        return config.optBoolean("aiHelpUseSystemLanguage");
    }

    public String getAppKey() {
        return str("appKey");
    }

    public String getAppChannelKey() {
        return str("appChannelKey");
    }

    public String getAppChannelSecret() {
        return str("appChannelSecret");
    }

    public String getAppChannelId() {
        return str("appChannelId");
    }

    public String getUserAgreementUrl() {
        return str("userAgreementUrl");
    }

    public String getPrivacyPolicyUrl() {
        return str("privacyPolicyUrl");
    }

    public String getAiHelpAppId() {
        return str("aiHelpAppId");
    }

    public String getAiHelpEntranceId() {
        return str("aiHelpEntranceId");
    }

    public String getAiHelpAppDomain() {
        return str("aiHelpAppDomain");
    }

    public String getAppleServiceId() {
        return str("appleServiceId");
    }

    public String getGoogleServerClientId() {
        return str("googleServerClientId");
    }

    public String getGoogleBase64Key() {
        return str("googleBase64Key");
    }

    public String getThinkingDataAppId() {
        return str("thinkingDataAppId");
    }

    public String getThinkingDataServerUrl() {
        return str("thinkingDataServerUrl");
    }

    public String getAppsflyerKey() {
        return str("appsflyerKey");
    }

    public String getFacebookAppId() {
        return str("facebookAppId");
    }

    public String getFacebookClientToken() {
        return str("facebookClientToken");
    }

    public String getSingularKey() {
        return str("singularKey");
    }

    public String getSingularSecret() {
        return str("singularSecret");
    }

    /**
     * Null when the config names no ESP domains.
     */
    public List<String> getSingularEspDomains() {
        return list("singularEspDomains");
    }

    public String getSegmentKey() {
        return str("segmentKey");
    }

    public String getSegmentEventSource() {
        return str("segmentEventSource");
    }

    public String getSegmentEventGameId() {
        return str("segmentEventGameId");
    }

    public String getSegmentEventGameName() {
        return str("segmentEventGameName");
    }

    public String getCrLoginAppChannelKey() {
        return str("crLoginAppChannelKey");
    }

    public String getCrClientId() {
        return str("crClientId");
    }

    public String getRegisterRewardImgName() {
        return str("registerRewardImgName");
    }

    public List<String> getNormalSubProductAry() {
        List<String> result = list("normalSubProductAry");
        // Unlike getSingularEspDomains, an absent list becomes a new empty list, so callers can
        // iterate without a null check.
        return result == null ? new ArrayList<>() : result;
    }

    public List<String> getCrVipSubProductAry() {
        // Same empty-list fallback as getNormalSubProductAry.
        List<String> result = list("crVipSubProductAry");
        return result == null ? new ArrayList<>() : result;
    }

    /**
     * The SDK server's address ("" keeps the built-in hosts).
     */
    public String getServerHost() {
        return str("serverHost");
    }

    public String getGLevel() {
        return gLevel;
    }

    /**
     * Stored on this instance only; a later getConfigParam call returns a fresh instance with
     * gLevel back at "".
     */
    public void setGLevel(String gLevel) {
        this.gLevel = gLevel;
    }
}

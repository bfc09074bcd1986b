/*
 * Turns string keys and numeric error codes into text in the current language, using two JSON
 * assets, language.json and code.json, each keyed first by a language value and then by string key
 * or code. Every lookup first calls initLanguage, which parses both assets into static objects.
 * The current language comes from a choice saved through setLanguage if there is one, and
 * otherwise from the device locale. An error lookup that finds no text falls back to the caller's
 * message, then to a fixed code table, then to a generic "unknown" text in the current language.
 */
package com.zaldelor.aplussdk.base.language;

import android.app.Application;
import android.content.Context;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;

public class APJLanguageUtil {
    /**
     * Parsed language.json, whose top-level keys are language values that each map to an object of
     * string keys; null until a load succeeds.
     */
    private static JSONObject languageObj;
    /**
     * Parsed code.json, shaped like languageObj but keyed by error codes written as decimal
     * strings.
     */
    private static JSONObject codeObj;

    /**
     * Loads both assets on first use only. Errors are just logged, and loading is tried again on
     * each later call while either is still null.
     */
    private static void initLanguage(){
        try {
            if(languageObj == null || codeObj == null){
                Application app = APJDeviceUtil.getApplication();
                String jsonStr = loadAssetJson(app, "language.json");
                String codeStr = loadAssetJson(app, "code.json");
                // If loadAssetJson returned "" the JSONObject constructor throws, so the object
                // stays null. If only code.json fails, languageObj is already set, but the null
                // codeObj makes the next call reload both files.
                languageObj = new JSONObject(jsonStr);
                codeObj = new JSONObject(codeStr);
            }
        }catch (Exception ex){
            APJDeviceUtil.print("initLanguage error:\n"+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * 根据key和当前语言获取字符串
     *
     * (Get string for key and current language)
     * @param strKey
     * @return @NonNull
     */
    public static String getString(String strKey){
        initLanguage();
        // A language.json that failed to load, a language missing from it, or a key missing inside
        // it, yields "" rather than null.
        JSONObject lanObj = languageObj == null ? null : languageObj.optJSONObject(currentLanguageType().getValue());
        if(lanObj != null){
            return lanObj.optString(strKey,"");
        }
        return "";
    }

    /**
     * 根据错误码获取错误信息和当前语言
     *
     * (Get error message from error code and current language)
     * @param errorCode
     * @return
     */
    public static String getCodeString(int errorCode){
        initLanguage();
        JSONObject lanObj = codeObj == null ? null : codeObj.optJSONObject(currentLanguageType().getValue());
        if(lanObj != null){
            // The code is looked up as a decimal string, so 4001 reads key "4001"; found text
            // comes back as "4001: <text>".
            String errorStr = lanObj.optString(String.valueOf(errorCode),"");
            if(!APJStringUtil.isEmpty(errorStr)){
                return errorCode + ": " + errorStr;
            }
        }
        // With no text found this acts like the two-argument overload given an empty message, so
        // the fixed table or the generic text decides.
        return getUnknownError(errorCode,"");
    }

    /**
     * 根据错误码获取错误信息和当前语言，语言文件中不存在时候返回自定义错误
     *
     * (Get the error message and current language according to the error code，returns a custom error when it does not exist in the language file)
     * @param errorCode
     * @return
     */
    public static String getCodeString(int errorCode, String errorMsgWhenNoCodeInLan){
        initLanguage();
        JSONObject lanObj = codeObj == null ? null : codeObj.optJSONObject(currentLanguageType().getValue());
        if(lanObj != null){
            String errorStr = lanObj.optString(String.valueOf(errorCode),"");
            if(!APJStringUtil.isEmpty(errorStr)){
                return errorCode + ": " + errorStr;
            }
        }
        // A non-empty errorMsgWhenNoCodeInLan is used before the fixed code table.
        return getUnknownError(errorCode,errorMsgWhenNoCodeInLan);
    }

    /**
     * 获取当前语言
     *
     * (Get the current language)
     * @return
     */
    public static APJLanguageType currentLanguageType(){
        // Any non-empty flag value counts as a manual choice; setLanguage stores "true".
        String isHandleSet = APJLocalUtil.getGlobalString("Is_Manual_Language_Key","");
        if(APJStringUtil.isEmpty(isHandleSet)){
            return getSystemLanguage();
        }
        // The match ignores case; a missing key, or a stored value that matches no enum value,
        // ends at EN.
        String lanStr = APJLocalUtil.getGlobalString("Language_Key",APJLanguageType.EN.getValue());
        for (APJLanguageType type:APJLanguageType.values()) {
            if(type.getValue().equalsIgnoreCase(lanStr)){
                return type;
            }
        }
        return APJLanguageType.EN;
    }

    /**
     * 手动设置语言
     *
     * (Manually Set Language)
     *
     * @param languageType
     */
    public static void setLanguage(APJLanguageType languageType){
        // After both keys are saved, currentLanguageType uses this choice instead of the locale;
        // nothing in this class clears the flag.
        APJLocalUtil.saveGlobalString("Language_Key",languageType.getValue());
        APJLocalUtil.saveGlobalString("Is_Manual_Language_Key","true");

        APJInitParam param = APJHttp.getSdkParam();
        // The AIHelpSupport language is updated only when init params exist and carry an AIHelp
        // app id.
        if(param != null && !APJStringUtil.isEmpty(param.getAiHelpAppId())){
            AIHelpSupport.updateSDKLanguage(languageType.getValue());
        }
    }


    /**
     * Reads a whole asset into a UTF-8 string and returns "" on an IOException, which leaves the
     * object null in initLanguage.
     */
    private static String loadAssetJson(Context context, String fileName) {

        String json = "";

        try {
            InputStream is = context.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }

        return json;
    }

    //获取系统语言
    public static APJLanguageType getSystemLanguage(){
        // First tries the bare language code of the default locale against each enum value,
        // ignoring case.
        String language = Locale.getDefault().getLanguage();
        for (APJLanguageType type:APJLanguageType.values()) {
            if(type.getValue().equalsIgnoreCase(language)){
                return type;
            }
        }

        // Reached only when no enum value equals the language code. Chinese is then split by
        // region: zh with CN gives CN, zh with TW or HK gives TW, and any other zh region falls
        // through to EN.
        String country = Locale.getDefault().getCountry();
        if("zh".equals(language)){
            if("CN".equals(country)){
                return APJLanguageType.CN;
            }
            if("TW".equals(country) || "HK".equals(country)){
                return APJLanguageType.TW;
            }
        }

        return APJLanguageType.EN;
    }

    /**
     * Takes the first that applies: the caller's message, then the fixed table, then a generic
     * text for the current language. For example, (4001, "") gives "4001: USER_CANCELED", and
     * (9999, "") under DE gives the German unknown-error text.
     */
    private static String getUnknownError(int errorCode,String errorMsgWhenNoCodeInLan){
        if(!APJStringUtil.isEmpty(errorMsgWhenNoCodeInLan)){
            // Locale.US keeps the %d digits ASCII whatever the default locale is.
            return String.format(Locale.US,"%d: %s",errorCode,errorMsgWhenNoCodeInLan);
        }
        String errorMsg = getSKError(errorCode);
        if(!APJStringUtil.isEmpty(errorMsg)){
            return errorCode+": " +errorMsg;
        }
        APJLanguageType lanType = currentLanguageType();
        if (lanType == APJLanguageType.DE){
            return errorCode + ": Fehler unbekannter art";
        }else if (lanType == APJLanguageType.FR){
            return errorCode + ": Erreur inconnue";
        }else if (lanType == APJLanguageType.PT){
            return errorCode + ": Erro desconhecido";
        }else if (lanType == APJLanguageType.ES){
            return errorCode + ": Error desconocido";
        }else if (lanType == APJLanguageType.Ar){
            return errorCode + "خطأ غير معروف :";
        }else if (lanType == APJLanguageType.JP){
            return errorCode + ": 不明誤差";
        }else if (lanType == APJLanguageType.KR){
            return errorCode + ": 알수없는오류";
        }
        return errorCode + ": Unknown Error";
    }

    /**
     * Fixed English names for codes that code.json may lack; the default "" tells getUnknownError
     * to go on to the generic text.
     */
    private static String getSKError(int errorCode){
        switch (errorCode){
            case 3997:
                return "SERVICE_TIMEOUT";
            case 3998:
                return "FEATURE_NOT_SUPPORTED";
            case 3999:
                return "SERVICE_DISCONNECTED";
            case 4001:
                return "USER_CANCELED";
            case 4002:
                return "SERVICE_UNAVAILABLE";
            case 4003:
                return "BILLING_UNAVAILABLE";
            case 4004:
                return "ITEM_UNAVAILABLE";
            case 4005:
                return "DEVELOPER_ERROR";
            case 4006:
                return "ERROR";
            case 4007:
                return "ITEM_ALREADY_OWNED";
            case 4008:
                return "ITEM_NOT_OWNED";
            case 4105:
                return "FAILED_TO_ACKNOWLEDGE_PURCHASE";
            case 4100:
                return "FAILED_LOAD_PURCHASES";
            case 4101:
                return "FAILED_TO_INITIALIZE_PURCHASE";
            case 4102:
                return "INVALID_SIGNATURE";
            case 5102:
                return "Not support，device is rooted.";
            case 5107:
                return "Please use CR account login";
            case 5108:
                return "SyncRoleInfo function fail";
            case 5109:
                return "Not Adult";
            case 5110:
                return "Not Set Birthday";
            case 5112:
                return "Query result list is empty";
            default:
                return "";
        }

    }
}

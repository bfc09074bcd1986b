/*
 * Wraps one response body. It is parsed once into a JSONObject; "code" and "msg" are read from it
 * on each call, and the "data" object, or the whole object when "data" is absent, is exposed only
 * when the code is 0. A body that is not JSON leaves the object null, which reads as code -2000
 * and never as success.
 */
package com.zaldelor.aplussdk.base.network;

import org.json.JSONObject;

/**
 * 接口返回的数据模型
 */
public class APJResponseModel {
    private String fullUrl;
    private String originalJson;
    private int code;
    private JSONObject originalObject;
    private JSONObject dataObject;

    public APJResponseModel(String originalJson,String fullUrl) {
        this.originalJson = originalJson;
        this.fullUrl = fullUrl;
        // A parse error is swallowed; originalObject stays null and getCode falls back to -2000.
        try {
            originalObject = new JSONObject(originalJson);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public JSONObject getDataObject() {
        // A failed response never exposes data.
        if(!isSuccess()){
            return null;
        }
        if(dataObject != null){
            return dataObject;
        }
        if(originalObject != null){
            try {
                // getJSONObject throws if "data" is not an object, such as an array; the catch
                // leaves dataObject null, so the next call tries again.
                if(originalObject.has("data")){
                    dataObject = originalObject.getJSONObject("data");
                }else {
                    dataObject = originalObject;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return dataObject;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public int getCode(){
        if(originalObject != null){
            // optInt reads a missing or non-numeric code as 0, which counts as success.
            code = originalObject.optInt("code");
        }else {
            code = -2000;
        }
        return code;
    }

    public String getServiceMsg(){
        if(originalObject != null){
            return originalObject.optString("msg");
        }
        return "";
    }

    public String getValue(String jsonKey){
        dataObject = getDataObject();
        if(dataObject != null){
            return dataObject.optString(jsonKey);
        }
        return "";
    }

    public boolean isSuccess() {
        return getCode() == 0;
    }
}

/*
 * Carries an error code and its display text, resolving the text once in the constructor through
 * APJLanguageUtil.getCodeString, so later getErrorMsg calls return the stored string without
 * another lookup.
 */
package com.zaldelor.aplussdk.base.network;

import com.zaldelor.aplussdk.base.language.APJLanguageUtil;

/**
 * 请求失败的数据模型，错误信息为 "code: text"，text 优先取 code.json，其次取服务器信息
 */
public class APJErrorModel {
    private int errorCode;
    private String errorMsg;

    public APJErrorModel(int errorCode) {
        // Passes an empty server message on to the two-argument constructor.
        this(errorCode, "");
    }

    public APJErrorModel(int errorCode, String serviceMsg) {
        this.errorCode = errorCode;
        this.errorMsg = APJLanguageUtil.getCodeString(errorCode, serviceMsg);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

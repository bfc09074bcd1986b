package com.zaldelor.aplussdk.base.common;

/**
 * TokenCode goes to the logged-in account's email; the others to the email typed in.
 */
public enum APJSendCodeType {
    TokenCode(0),
    NewEmailCode(1),
    ForgetPasswordCode(2);

    private final int codeType;

    APJSendCodeType(int codeType) {
        this.codeType = codeType;
    }

    public int getCodeType() {
        return codeType;
    }
}

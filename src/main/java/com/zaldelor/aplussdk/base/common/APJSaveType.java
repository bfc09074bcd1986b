/*
 * Names the flow that ended in saveToLocalAndCallback, which logs it.
 */
package com.zaldelor.aplussdk.base.common;

public enum APJSaveType {
    AutoLogin,
    EmailLogin,
    EmailRegister,
    GuestLogin,
    ThirdLogin,
    ThirdBind,
    ThirdUnBind
}

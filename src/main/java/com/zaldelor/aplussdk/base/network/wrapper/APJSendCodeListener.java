/*
 * Reports whether a verification-code request succeeded, or gives its error code and message.
 */
package com.zaldelor.aplussdk.base.network.wrapper;

public interface APJSendCodeListener {
    void onSuccess();

    void onFail(int code, String msg);
}

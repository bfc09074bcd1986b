/*
 * Reports an order request's result: apjOrderId and cpOrderId on success, or a code and message.
 */
package com.zaldelor.aplussdk.base.network.wrapper;

public interface APJOrderListener {
    void onSuccess(String apjOrderId, String cpOrderId);

    void onFail(int code, String msg);
}

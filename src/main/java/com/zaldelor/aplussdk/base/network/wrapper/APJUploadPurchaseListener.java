/*
 * Reports a purchase upload's outcome; the failure case still carries transId, so the caller can
 * tell which purchase failed.
 */
package com.zaldelor.aplussdk.base.network.wrapper;

public interface APJUploadPurchaseListener {
    void onSuccess(String transId, String orderId, String extInfo);

    void onFail(String transId, int code, String msg);
}

/*
 * Receives a request's outcome: a response model on success, an error model on failure.
 */
package com.zaldelor.aplussdk.base.network;

public interface APJRequestCallback {
    void onSuccess(APJResponseModel response);

    void onFail(APJErrorModel errorModel);
}

/*
 * Reports an account operation's result: the user model on success, or an error code and message.
 */
package com.zaldelor.aplussdk.base.network.wrapper;

import com.zaldelor.aplussdk.base.common.APJUserModel;

public interface APJAccountListener {
    void onSuccess(APJUserModel userModel);

    void onFail(int code, String msg);
}

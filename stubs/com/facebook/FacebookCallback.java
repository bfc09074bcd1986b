// Stand-in for the Facebook SDK's result callback (the SDK needs the Facebook app or site).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

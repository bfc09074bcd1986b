// Stand-in for the AppsFlyer SDK (no served version has AppsFlyerConsent): the request listener.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}

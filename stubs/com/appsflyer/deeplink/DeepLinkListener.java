// Stand-in for the AppsFlyer SDK (no served version has AppsFlyerConsent): the deep link listener.
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}

// Stand-in for the AppsFlyer SDK (no served version has AppsFlyerConsent): a deep link's values.
package com.appsflyer.deeplink;

public final class DeepLink {
    private final String deepLinkValue;
    private final String mediaSource;

    public DeepLink(String deepLinkValue, String mediaSource) {
        this.deepLinkValue = deepLinkValue;
        this.mediaSource = mediaSource;
    }

    public String getDeepLinkValue() {
        return deepLinkValue;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    @Override
    public String toString() {
        return "DeepLink{deep_link_value=" + deepLinkValue + ", media_source=" + mediaSource + "}";
    }
}

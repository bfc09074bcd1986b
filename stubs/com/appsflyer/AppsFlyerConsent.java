// Stand-in for the AppsFlyer SDK (no served version has AppsFlyerConsent): the consent it is given.
package com.appsflyer;

public final class AppsFlyerConsent {
    private final boolean gdprUser;
    private final boolean dataUsage;
    private final boolean adsPersonalization;

    private AppsFlyerConsent(boolean gdprUser, boolean dataUsage, boolean adsPersonalization) {
        this.gdprUser = gdprUser;
        this.dataUsage = dataUsage;
        this.adsPersonalization = adsPersonalization;
    }

    public static AppsFlyerConsent forGDPRUser(boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
        return new AppsFlyerConsent(true, hasConsentForDataUsage, hasConsentForAdsPersonalization);
    }

    public static AppsFlyerConsent forNonGDPRUser() {
        return new AppsFlyerConsent(false, true, true);
    }

    @Override
    public String toString() {
        return "AppsFlyerConsent{gdprUser=" + gdprUser + ", dataUsage=" + dataUsage + ", adsPersonalization=" + adsPersonalization + "}";
    }
}

/*
 * Shows Google Mobile Ads interstitials on demand: init starts the ads SDK on the main thread, and
 * showGoogleInterstitialAd loads one ad for the current activity and shows it as soon as it
 * arrives. All state is static and shared. adIsLoading blocks a second request while one is in
 * flight, adId records the unit of the latest request for reporting, and mInterstitialAd holds the
 * ad from loading until dismissal. Load success, clicks and dismissal are reported to the SDK
 * callback from APJHttp; load and show failures are only logged.
 */
package com.zaldelor.aplussdk.base.third;

import android.app.Activity;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.ui.APJLoading;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class APJAdManager {

    /**
     * Read by the full-screen callbacks long after the load returns, so it names the unit of the
     * most recently started request.
     */
    private static String adId;
    private static boolean adIsLoading = false;
    private static InterstitialAd mInterstitialAd = null;

    public static void init(Activity activity) {
        APJDeviceUtil.mainThread(() -> {

            MobileAds.initialize(activity, initializationStatus -> {
                APJDeviceUtil.print("谷歌广告：初始化成功");
            });
        });
    }

    public static void showGoogleInterstitialAd(final String adUnitId) {
        final Activity activity = APJDeviceUtil.getActivity();
        if (activity == null) {
            APJDeviceUtil.print("谷歌广告： showAd activity == null");
            return;
        }
        if (adIsLoading) {
            APJDeviceUtil.print("谷歌广告： showAd adIsLoading");
            return;
        }
        // Set before the asynchronous load and cleared in both load callbacks. A second request
        // during loading is therefore ignored rather than starting a parallel load.
        adIsLoading = true;
        adId = adUnitId;
        APJLoading.showLoading();
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                adIsLoading = false;
                mInterstitialAd = interstitialAd;
                // The content callback is attached before show so that click, dismiss and
                // show-failure events from this ad are delivered.
                bindCallback();
                mInterstitialAd.show(activity);
                APJLoading.dismissLoading();
                APJDeviceUtil.print("谷歌广告：onAdLoaded 成功");
                // Any exception while reading the response extras or calling the SDK callback is
                // printed and dropped, and by then the ad is already showing.
                try {
                    String creative_id = interstitialAd.getResponseInfo().getResponseExtras().getString("creative_id");
                    if (APJStringUtil.isEmpty(creative_id)) {
                        creative_id = "";
                    }
                    APJHttp.getSdkCallback().onApjSDKGoogleAdLoaded(adId, creative_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adIsLoading = false;
                mInterstitialAd = null;
                APJLoading.dismissLoading();
                APJDeviceUtil.print("谷歌广告：adUnitId: " + adUnitId + "\n\nonAdLoaded 失败 " + loadAdError);
            }
        });
    }

    private static void bindCallback() {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                APJDeviceUtil.print("谷歌广告：Ad was clicked.");
                APJHttp.getSdkCallback().onApjSDKGoogleAdClicked(adId);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                APJDeviceUtil.print("谷歌广告：Ad dismissed fullscreen content.");
                mInterstitialAd = null;
                // Dismissal is the only point where the SDK callback hears that the ad finished.
                APJHttp.getSdkCallback().onApjSDKGoogleAdFinishSuccess(adId);
                // Set the ad reference to null so you don't show the ad a second time.
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad failed to show.
                APJDeviceUtil.print("谷歌广告：Ad failed to show fullscreen content.");
                // A show failure drops the ad without notifying the SDK callback, so the caller
                // gets no completion event for this request.
                mInterstitialAd = null;
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                APJDeviceUtil.print("谷歌广告：Ad recorded an impression.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                APJDeviceUtil.print("谷歌广告：Ad showed fullscreen content.");
            }
        });
    }

}

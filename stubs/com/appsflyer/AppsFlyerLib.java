// Stand-in for the AppsFlyer SDK (no served version has AppsFlyerConsent): records what it is given; the deep link comes from the starting activity's link.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AppsFlyerLib {
    /** Logged events, each "name values". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String devKey;
    private String customerUserId;
    private String uninstallToken;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean enabled) {
        Log.i(TAG, "setDebugLog " + enabled);
    }

    public void setMinTimeBetweenSessions(int seconds) {
        Log.i(TAG, "setMinTimeBetweenSessions " + seconds);
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public void setAdditionalData(Map<String, Object> data) {
        Log.i(TAG, "setAdditionalData " + data);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public void setConsentData(AppsFlyerConsent consent) {
        Log.i(TAG, "setConsentData " + consent);
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        Log.i(TAG, "init " + key);
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start devKey=" + devKey + " customerUserId=" + customerUserId);
        Uri link = context instanceof Activity && ((Activity) context).getIntent() != null ? ((Activity) context).getIntent().getData() : null;
        DeepLink deepLink = link == null || link.isOpaque() ? null : new DeepLink(link.getQueryParameter("deep_link_value"), link.getQueryParameter("media_source"));
        AppsFlyerConversionListener conversion = conversionListener;
        DeepLinkListener deepLinks = deepLinkListener;
        main.post(() -> {
            if (conversion != null) {
                conversion.onConversionDataFail("no attribution service here");
            }
            if (deepLinks != null) {
                deepLinks.onDeepLinking(new DeepLinkResult(deepLink));
            }
        });
    }

    public void logEvent(Context context, String name, Map<String, Object> values, AppsFlyerRequestListener listener) {
        events.add(name + " " + values);
        Log.i(TAG, "logEvent " + name + " " + values);
        if (listener != null) {
            main.post(listener::onSuccess);
        }
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
        Log.i(TAG, "updateServerUninstallToken " + uninstallToken);
    }
}

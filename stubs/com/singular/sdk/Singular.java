// Stand-in for the Singular SDK (not served): records what it is given; a link in the config's intent is handed to its link handler.
package com.singular.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Singular {
    /** Sent events, each "name values". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private static final String TAG = "Singular";
    private static String fcmToken;

    public static boolean init(Context context, SingularConfig config) {
        Log.i(TAG, "init key=" + config.apiKey + " customUserId=" + config.customUserId + " logging=" + config.loggingEnabled + " espDomains=" + config.espDomains);
        Uri link = config.linkIntent == null ? null : config.linkIntent.getData();
        SingularLinkHandler handler = config.linkHandler;
        if (link != null && handler != null) {
            // The stub takes the passthrough straight from the link's _p query parameter and never
            // reports a deferred link; the real SDK resolves links through Singular's servers.
            String passthrough = link.isOpaque() ? null : link.getQueryParameter("_p");
            new Handler(Looper.getMainLooper()).post(() -> handler.onResolved(new SingularLinkParams(link.toString(), passthrough, false)));
        }
        return true;
    }

    public static void limitDataSharing(boolean limit) {
        Log.i(TAG, "limitDataSharing " + limit);
    }

    public static void trackingOptIn() {
        Log.i(TAG, "trackingOptIn");
    }

    public static void setFCMDeviceToken(String token) {
        fcmToken = token;
        Log.i(TAG, "setFCMDeviceToken " + fcmToken);
    }

    public static boolean eventJSON(String name, JSONObject values) {
        events.add(name + " " + values);
        Log.i(TAG, "eventJSON " + name + " " + values);
        return true;
    }

    public static boolean revenue(String currency, double amount, Object purchase) {
        events.add("revenue " + currency + " " + amount);
        Log.i(TAG, "revenue " + currency + " " + amount + " " + purchase);
        return true;
    }
}

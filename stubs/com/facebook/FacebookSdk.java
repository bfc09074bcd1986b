// Stand-in for the Facebook SDK core (needs the Facebook app or site): keeps the settings it is given.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static boolean initialized;
    private static String applicationId;
    private static String clientToken;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static void setAutoInitEnabled(boolean enabled) {
        Log.i("Facebook", "setAutoInitEnabled " + enabled);
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    /**
     * This stub only sets the flag and logs, while the real sdkInitialize also reads the app ID
     * from the manifest when none was set.
     */
    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
        Log.i("Facebook", "sdkInitialize appId=" + applicationId + " clientToken=" + clientToken);
    }

    public static void fullyInitialize() {
        Log.i("Facebook", "fullyInitialize");
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.i("Facebook", "setAutoLogAppEventsEnabled " + enabled);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        Log.i("Facebook", "setAdvertiserIDCollectionEnabled " + enabled);
    }
}

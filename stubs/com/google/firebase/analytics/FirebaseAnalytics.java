// Stand-in for the Firebase Analytics SDK (needs Google Play services and Firebase's servers): records what it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    /** Logged events, each "name params". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        String entry = name + " " + (params == null ? "{}" : params.toString());
        events.add(entry);
        Log.i("Firebase", "logEvent " + entry);
    }
}

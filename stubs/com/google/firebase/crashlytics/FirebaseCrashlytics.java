// Stand-in for Firebase Crashlytics (needs Google Play services and Firebase's servers): records the exceptions it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseCrashlytics {
    public static final List<Throwable> recorded = Collections.synchronizedList(new ArrayList<>());
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        recorded.add(throwable);
        Log.i("Firebase", "recordException " + throwable);
    }
}

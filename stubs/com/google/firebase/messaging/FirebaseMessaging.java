// Stand-in for Firebase Cloud Messaging (needs Google Play services and Firebase's servers): keeps the token the service is told and the topics asked for.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseMessaging {
    public static final List<String> topics = Collections.synchronizedList(new ArrayList<>());
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static volatile String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    static void setToken(String newToken) {
        token = newToken;
    }

    public Task<String> getToken() {
        String current = token;
        if (current == null) {
            Log.i("Firebase", "getToken: no token yet (no Firebase server here)");
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.forResult(current);
    }

    /**
     * subscribeToTopic here only records the topic and returns a finished task; the real SDK
     * subscribes through Firebase's servers.
     */
    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        Log.i("Firebase", "subscribeToTopic " + topic);
        return Tasks.forResult(null);
    }
}

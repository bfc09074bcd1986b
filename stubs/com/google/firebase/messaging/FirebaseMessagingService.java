// Stand-in for Firebase Cloud Messaging's service (needs Google Play services and Firebase's servers): a plain Service that keeps the token it is told.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
        Log.i("Firebase", "onMessageReceived data=" + message.getData());
    }

    public void onNewToken(String token) {
        Log.i("Firebase", "onNewToken " + token);
        FirebaseMessaging.setToken(token);
    }
}

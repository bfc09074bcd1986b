// Stand-in for Facebook app events (needs the Facebook app or site): a logger that logs its creation.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        Log.i("Facebook", "AppEventsLogger.newLogger");
        return new AppEventsLogger();
    }
}

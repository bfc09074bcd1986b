// Stand-in for Play Integrity (an app-store service): makes the integrity manager.
package com.google.android.play.core.integrity;

import android.content.Context;

public class IntegrityManagerFactory {
    public static IntegrityManager create(Context context) {
        return new IntegrityManager(context.getPackageName());
    }
}

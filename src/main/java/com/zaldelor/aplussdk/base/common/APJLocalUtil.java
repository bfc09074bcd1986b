/*
 * Reads and writes the SDK's strings in one private preferences file, found through the
 * application that APJDeviceUtil holds. Before an application is known, saves are dropped and
 * reads return the caller's default, with a log line.
 */
package com.zaldelor.aplussdk.base.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the SDK in the application's SharedPreferences.
 */
public class APJLocalUtil {
    private static final String PrefName = "APJSDK_Local";

    private static SharedPreferences preferences() {
        Application app = APJDeviceUtil.getApplication();
        if (app == null) {
            APJDeviceUtil.print("APJLocalUtil: application is null!");
            return null;
        }
        return app.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
    }

    public static void saveGlobalString(String key, String value) {
        SharedPreferences sp = preferences();
        if (sp != null) {
            // apply() writes to disk in the background, but reads see the new value at once.
            sp.edit().putString(key, value).apply();
        }
    }

    public static String getGlobalString(String key, String defaultValue) {
        SharedPreferences sp = preferences();
        return sp == null ? defaultValue : sp.getString(key, defaultValue);
    }
}

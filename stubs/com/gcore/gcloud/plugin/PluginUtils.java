package com.gcore.gcloud.plugin;

import android.util.Log;

/** Stand-in for the GCloud SDK's library loader (not served): there are no native libraries here, so it logs. */
public class PluginUtils
{
    public static void loadLibrary(String libname)
    {
        Log.i("GCloud", "loadLibrary " + libname);
    }
}

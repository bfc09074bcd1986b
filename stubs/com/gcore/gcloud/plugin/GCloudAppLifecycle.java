/*
 * Each class name gets one instance from its no-argument constructor, kept in first-added order,
 * and a name that fails to load or cast is only logged.
 */
package com.gcore.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the GCloud SDK's lifecycle hub (not served): registers observers by class name and forwards each event to them. */
public class GCloudAppLifecycle
{
    public interface Observer
    {
        void onEvent(String event, Object... args);
    }

    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    private final Map<String, Observer> observers = new LinkedHashMap<>();

    public void addObserverByName(String className)
    {
        try
        {
            if (!observers.containsKey(className))
            {
                observers.put(className, (Observer) Class.forName(className).newInstance());
            }
        }
        catch (Exception e)
        {
            Log.w("GCloud", "observer not found: " + className);
        }
    }

    private void forward(String event, Object... args)
    {
        Log.i("GCloud", event);
        observers.values().forEach(o -> o.onEvent(event, args));
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) { forward("onCreate", activity, savedInstanceState); }
    public void onStart() { forward("onStart"); }
    public void onResume() { forward("onResume"); }
    public void onPause() { forward("onPause"); }
    public void onStop() { forward("onStop"); }
    public void onDestroy() { forward("onDestroy"); }
    public void onRestart() { forward("onRestart"); }
    public void onNewIntent(Intent intent) { forward("onNewIntent", intent); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { forward("onActivityResult", requestCode, resultCode, data); }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { forward("onRequestPermissionsResult", requestCode, permissions, grantResults); }
}

/*
 * Extends the Unity player activity so that it starts app log capture and passes lifecycle and
 * result events on to plugin objects. On creation it starts the shared LogcatLogger, scans the
 * app's dex entries for classes directly in the plugins package, creates each one as an
 * ActivityCallbacks, and keeps them in a list. Every later override logs the event, calls the
 * Unity superclass, then notifies each plugin in discovery order; onDestroy also notifies plugins
 * before the superclass runs. Static helpers expose the current log path and a digest of the app's
 * signing certificate.
 */
package com.briroto.panda;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {

    private static final String TAG = "com.briroto.panda";

    /**
     * Static, so the logger and its path outlive a recreated activity; it is built once and
     * restarted on each onCreate.
     */
    private static LogcatLogger logger;

    /**
     * Null until onCreate fills it; the later overrides iterate it without a check, so they depend
     * on onCreate having run first.
     */
    private List<ActivityCallbacks> activityCallbacksListeners;

    private void initActivityCallbacksListeners()
    {
        final List<String> pluginClazzList = loadPluginClasses(getApplicationContext(), "com.briroto.panda.plugins");
        // The size sets capacity only; the list ends up shorter when a class fails to load.
        activityCallbacksListeners = new ArrayList<>(pluginClazzList.size());
        for(final String pluginClazz: pluginClazzList)
        {
            Log.i("UnityPlayerActivity", pluginClazz);
            try {
                // Each plugin needs an accessible no-argument constructor and must implement
                // ActivityCallbacks; a failure to load, construct or cast is logged and that class
                // is skipped, so one bad plugin doesn't stop the others.
                ActivityCallbacks callbacks = (ActivityCallbacks) Class.forName(pluginClazz).newInstance();
                activityCallbacksListeners.add(callbacks);
            } catch (Exception e) {
                Log.e("UnityPlayerActivity", "Plugins init failed", e);
            }
        }
    }

    private List<String> loadPluginClasses(Context context, final String pkg) {
        List<String> classes = new ArrayList<>();
        try {
            // The app's own APK path, so only classes packaged with the app are scanned.
            final String path = context.getPackageCodePath();
            final DexFile dexFile = new DexFile(path);
            // Matches the package prefix, one separator character and a single run of word
            // characters, so classes in subpackages and inner classes, whose names carry a $, are
            // left out.
            final Pattern pattern = Pattern.compile("^" + pkg + ".\\w+$");
            final Enumeration<String> enumeration = dexFile.entries();
            while (enumeration.hasMoreElements()) {
                final String name = enumeration.nextElement();
                if (pattern.matcher(name).matches()) {
                    classes.add(name);
                }
            }
            dexFile.close();
        } catch (IOException e) {
            // On a read failure the names gathered so far, possibly none, are returned, and fewer
            // or no plugins start.
            e.printStackTrace();
        }
        return classes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (logger == null)
            logger = new LogcatLogger(this);
        // Starting before super.onCreate puts the Unity player's startup output into the capture;
        // each onCreate opens a new session folder named Star plus a timestamp.
        logger.start("Star");
        Log.i("com.briroto.panda.UnityPlayerActivity", "onCreate");
        super.onCreate(savedInstanceState);

        // Plugins load after super.onCreate, so each sees an already created activity in
        // onActivityCreated, along with the saved state, which is null on a first launch.
        initActivityCallbacksListeners();
        for (ActivityCallbacks activityCallbacks: activityCallbacksListeners) {
            activityCallbacks.onActivityCreated(this, savedInstanceState);
        }
    }

    @Override
    public void onStart(){
        Log.i("com.briroto.panda.UnityPlayerActivity", "onStart");
        super.onStart();
        for (ActivityCallbacks activityCallbacks: activityCallbacksListeners) {
            activityCallbacks.onActivityStarted(this);
        }
    }

    @Override
    public void onResume(){
        Log.i("com.briroto.panda.UnityPlayerActivity", "onResume");

        super.onResume();
        for (ActivityCallbacks activityCallbacks: activityCallbacksListeners) {
            activityCallbacks.onActivityResumed(this);
        }
    }

    @Override
    public void onPause(){
        Log.i("com.briroto.panda.UnityPlayerActivity", "onPause");

        super.onPause();
        for (ActivityCallbacks activityCallbacks: activityCallbacksListeners) {
            activityCallbacks.onActivityPaused(this);
        }
    }

    @Override
    public void onStop(){
        Log.i("com.briroto.panda.UnityPlayerActivity", "onStop");
        super.onStop();
        for (ActivityCallbacks activityCallbacks: activityCallbacksListeners) {
            activityCallbacks.onActivityStopped(this);
        }
    }

    @Override
    public void onDestroy(){
        Log.i("com.briroto.panda.UnityPlayerActivity", "onDestroy");
        // Plugins get one notice while the Unity player is still alive, and a second one after
        // super.onDestroy has returned.
        for (ActivityCallbacks activityCallbacks: activityCallbacksListeners) {
            activityCallbacks.onActivityWillDestroy(this);
        }
        super.onDestroy();
        for (ActivityCallbacks activityCallbacks: activityCallbacksListeners) {
            activityCallbacks.onActivityDestroyed(this);
        }
    }

    @Override
    public void onRestart(){
        Log.i("com.briroto.panda.UnityPlayerActivity", "onRestart");
        super.onRestart();
        for (ActivityCallbacks activityCallbacks: activityCallbacksListeners) {
            activityCallbacks.onActivityRestarted(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i("com.briroto.panda.UnityPlayerActivity", "onNewIntent");
        super.onNewIntent(intent);
        for (ActivityCallbacks activityCallbacks: activityCallbacksListeners) {
            activityCallbacks.onActivityGetNewIntent(this, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("com.briroto.panda.UnityPlayerActivity", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityCallbacks activityCallbacks: activityCallbacksListeners) {
            activityCallbacks.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("com.briroto.panda.UnityPlayerActivity", "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (ActivityCallbacks activityCallbacks: activityCallbacksListeners) {
            activityCallbacks.onActivityGetRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("com.briroto.panda.UnityPlayerActivity", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        for (ActivityCallbacks activityCallbacks: activityCallbacksListeners) {
            activityCallbacks.onActivityConfigurationChanged(this, newConfig);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("com.briroto.panda.UnityPlayerActivity", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        for (ActivityCallbacks activityCallbacks: activityCallbacksListeners) {
            activityCallbacks.onActivitySaveInstanceState(this, outState);
        }
    }

    public static byte[] getPublicKeyHash(Context context) {
        try {
            // 只取第一个签名
            byte[] publicKeyBytes = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            // Only the first signature's bytes are hashed, and the MD5 digest is 16 bytes long.
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(publicKeyBytes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // null when the package can't be found or MD5 is unavailable.
        return null;
    }

    public static String getLogPath(){
        // null until some instance's onCreate has created the logger.
        if(logger == null)
            return null;
        return logger.getLogPath();
    }
}

/*
 * Connects the GCloud SDK to the Unity player activity's lifecycle. Loading the class first loads
 * three native libraries, each through the SDK's PluginUtils loader, with System.loadLibrary as
 * fallback. onActivityCreated registers two lifecycle observers by class name, asks for the audio
 * and storage permissions not yet granted, then forwards onCreate. Later lifecycle steps, new
 * intents, activity results and permission results are passed on unchanged to
 * GCloudAppLifecycle.Instance. Events from an activity that is not a UnityPlayerActivity are
 * ignored.
 */
package com.briroto.panda.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.briroto.panda.ActivityCallbacks;
import com.gcore.gcloud.plugin.GCloudAppLifecycle;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GCloud implements ActivityCallbacks {
    /**
     * Code sent with the SDK permission request; onActivityGetRequestPermissionsResult forwards
     * results to the SDK without checking the code.
     */
    private final int PermissionRequestCode = 100;

    static {
        // Runs once when the class is loaded, before any callback, loading the three libraries in
        // this order.
        loadPluginByReflection("PluginCrosCurl");
        loadPluginByReflection("TDataMaster");
        loadPluginByReflection("gcloud");
    }

    public static void loadPluginByReflection(String libname) {
        try {
            Class<?> clazz = Class.forName("com.gcore.gcloud.plugin.PluginUtils");
            Method method_loadLibrary = clazz.getDeclaredMethod("loadLibrary", String.class);
            // loadLibrary is static, so reflection ignores the class object passed as the
            // receiver.
            method_loadLibrary.invoke(clazz, libname);
        } catch (Exception e) {
            // Any exception, including the SDK class being absent, falls back to the plain system
            // loader; a failure there is printed and not rethrown.
            e.printStackTrace();
            try {
                System.loadLibrary(libname);
            } catch (Exception | UnsatisfiedLinkError nerr) {
                nerr.printStackTrace();
            }
        }

    }

    private void RequestPermission(Activity _curActivity, List<String> permissions, int requestcode) {
        if (_curActivity == null || permissions == null) {
            return;
        }

        List<String> requestPerms = new ArrayList<>();
        int length = permissions.size();
        for (int i = 0; i < length; i++) {
            String permission = permissions.get(i);
            // Null entries are skipped and already granted ones dropped; with RECORD_AUDIO
            // granted, only the other two are requested.
            if (permission != null) {
                int hasPermission = ContextCompat.checkSelfPermission(_curActivity.getApplicationContext(), permission);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    requestPerms.add(permission);
                }
            }
        }

        // Nothing is requested when every permission is already granted, so no dialog or result
        // follows.
        if (requestPerms.size() > 0) {
            String[] perms = requestPerms.toArray(new String[requestPerms.size()]);
            ActivityCompat.requestPermissions(_curActivity, perms, requestcode);
        }
    }

    private void GCloudSDKRequestDynamicPermissions(Activity activity) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RequestPermission(activity, permissions, PermissionRequestCode);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!(activity instanceof UnityPlayerActivity)) {
            return;
        }

        // Both observers are added by name before onCreate is forwarded to the SDK.
        GCloudAppLifecycle.Instance.addObserverByName("com.gsdk.gcloud.GCloudAppLifecycleListener");

        //按类名注册 TDataMaster 的生命周期监听
        GCloudAppLifecycle.Instance.addObserverByName("com.tdatamaster.tdm.gcloud.lifecycle.PluginReportLifecycle");

        // The permission request is issued before the SDK sees onCreate; its result returns later
        // through onActivityGetRequestPermissionsResult.
        GCloudSDKRequestDynamicPermissions(activity);
        GCloudAppLifecycle.Instance.onCreate(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!(activity instanceof UnityPlayerActivity)) {
            return;
        }
        GCloudAppLifecycle.Instance.onStart();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!(activity instanceof UnityPlayerActivity)) {
            return;
        }
        GCloudAppLifecycle.Instance.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!(activity instanceof UnityPlayerActivity)) {
            return;
        }
        GCloudAppLifecycle.Instance.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!(activity instanceof UnityPlayerActivity)) {
            return;
        }
        GCloudAppLifecycle.Instance.onStop();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!(activity instanceof UnityPlayerActivity)) {
            return;
        }
        GCloudAppLifecycle.Instance.onDestroy();
    }

    @Override
    public void onActivityWillDestroy(Activity activity) {
        if (!(activity instanceof UnityPlayerActivity)) {
            return;
        }
    }

    @Override
    public void onActivityRestarted(Activity activity) {
        if (!(activity instanceof UnityPlayerActivity)) {
            return;
        }
        GCloudAppLifecycle.Instance.onRestart();
    }

    @Override
    public void onActivityGetNewIntent(Activity activity, Intent intent) {
        if (!(activity instanceof UnityPlayerActivity)) {
            return;
        }
        GCloudAppLifecycle.Instance.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (!(activity instanceof UnityPlayerActivity)) {
            return;
        }
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityGetRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (!(activity instanceof UnityPlayerActivity)) {
            return;
        }
        // Forwarded with no filtering on requestCode.
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

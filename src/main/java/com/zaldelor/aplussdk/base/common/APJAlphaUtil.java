package com.zaldelor.aplussdk.base.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * A see-through activity (R.style.AlphaTheme in the manifest) that asks for the storage permission
 * and then runs the waiting callback. Opened from a notification it starts the game instead.
 */
public class APJAlphaUtil extends Activity {
    public static final int NotifyRequestCode = 30001;
    private static final int StorageRequestCode = 30002;

    private static VCallback storageCallback;

    /**
     * Runs the callback at once when nothing needs asking (permission held, or Android 13+ where
     * the legacy storage permission no longer applies), otherwise after the user's answer.
     */
    public static void requestStoragePermission(VCallback callback) {
        Activity activity = APJDeviceUtil.getActivity();
        if (activity == null) {
            APJDeviceUtil.print("requestStoragePermission: activity is null!");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callback.callback();
            return;
        }
        storageCallback = callback;
        activity.startActivity(new Intent(activity, APJAlphaUtil.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        if (getIntent().getIntExtra("code", 0) == NotifyRequestCode) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                startActivity(launch);
            }
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, StorageRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        APJDeviceUtil.print("storage permission granted: " + granted);
        finish();
        overridePendingTransition(0, 0);
        VCallback callback = storageCallback;
        storageCallback = null;
        // Files in the game's own folders can be read without the permission, so the callback
        // runs either way; a read that fails is handled where it happens.
        if (callback != null) {
            callback.callback();
        }
    }
}

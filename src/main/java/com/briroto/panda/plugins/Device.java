/*
 * Static helpers that a Unity player activity calls for device facts, vibration, runtime
 * permissions, photo picking and a web dialog. As an ActivityCallbacks, onActivityCreated builds
 * the notch helper and caches the user agent, and GetNotchHeight and GetUserAgent read these, so
 * both depend on it running first. requestPermission and openPhotoPicker each store their callback
 * in a static table under a freshly incremented request code. The matching result later arrives at
 * onActivityGetRequestPermissionsResult or onActivityResult, which removes the entry and invokes
 * the callback. Results from an activity that is not a UnityPlayerActivity, or with a code not in
 * the table, are only logged.
 */
package com.briroto.panda.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.briroto.panda.ActivityCallbacks;
import com.briroto.panda.plugins.notch.NotchAndroidP;
import com.briroto.panda.plugins.notch.NotchBase;
import com.briroto.webview.IWebDialogEventListener;
import com.briroto.webview.WebDialog;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class Device implements ActivityCallbacks {
    public final static int SDK_LEVEL = Build.VERSION.SDK_INT;

    /**
     * Default WebView user agent captured in onActivityCreated; GetUserAgent returns null until
     * that has run.
     */
    private static String _userAgent;
    
    /**
     * Assigned in onActivityCreated; GetNotchHeight dereferences it on non-emulator devices, so it
     * must be set before that call.
     */
    private static NotchBase notch;

    /**
     * Looked up lazily by the first startContinuousVibration call and reused afterwards;
     * stopContinuousVibration does nothing while it is still null.
     */
    static Vibrator vibrator = null;

    /**
     * Last permission request code handed out; requestPermission pre-increments it, so the first
     * request uses 1024.
     */
    static int _permissionReqCode = 1023;
    /**
     * Pending permission callbacks keyed by request code, each removed when its result arrives.
     */
    static Hashtable<Integer, IRequestPermissionCallback> _requestPermissionCallbacks = new Hashtable<Integer, IRequestPermissionCallback>();

    /**
     * Same scheme for the photo picker: the first pick uses 2024 and its callback waits in the
     * table below.
     */
    static int _photoPickerReqCode = 2023;
    static Hashtable<Integer, IPhotoPickerCallback> _photoPickerCallbacks = new Hashtable<Integer, IPhotoPickerCallback>();

    // 刘海屏高度
    public static int GetNotchHeight() {
        // The emulator test runs first, so on an emulator notch is never touched and the height is
        // 0.
        if (isEmulator()) {
            return 0; // 模拟器不适配
        }
        if (notch.hasNotch()) {
            return notch.getNotchHeight();
        }
        return 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        notch = new NotchAndroidP();

        // A WebView is built only to read its default user agent string, which is kept for
        // GetUserAgent.
        WebView webView = new WebView(activity);
        _userAgent = webView.getSettings().getUserAgentString();

    }

    @Override
    public void onActivityGetRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (!(activity instanceof UnityPlayerActivity)) {
            Log.d("Device", "onActivityGetRequestPermissionsResult invalid activity");
            return;
        }
        if (_requestPermissionCallbacks.containsKey(requestCode)) {
            Log.d("Device", "onActivityGetRequestPermissionsResult requestcode:" + requestCode);
            IRequestPermissionCallback cb = _requestPermissionCallbacks.get(requestCode);
            // The entry is removed before the callback runs, so each code fires its callback at
            // most once and a repeated result is only logged.
            _requestPermissionCallbacks.remove(requestCode);
            // Empty result arrays are reported to the callback as not granted.
            if (grantResults.length <= 0 || permissions.length <= 0) {
                cb.onResult(false);
            } else {
                // Only the first entry is read, which fits requestPermission because it always
                // asks for exactly one permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant, the permission's key is removed from the
                    // SHOULD_SHOW_PERMISSION_DESC preferences; commit writes synchronously, before
                    // the callback runs.
                    activity.getSharedPreferences("SHOULD_SHOW_PERMISSION_DESC", Context.MODE_PRIVATE).edit().remove(permissions[0]).commit();
                }
                cb.onResult(grantResults[0] == PackageManager.PERMISSION_GRANTED);
            }
        } else {
            Log.d("Device", "onActivityGetRequestPermissionsResult invalid request code:" + requestCode);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (!(activity instanceof UnityPlayerActivity)) {
            Log.d("Device", "onActivityResult invalid activity");
            return;
        }

        // Only codes registered by openPhotoPicker are handled; resultCode is never examined, so a
        // cancel is recognised only by the missing data.
        if (_photoPickerCallbacks.containsKey(requestCode)) {
            Log.d("Device", "onActivityResult requestcode:" + requestCode);
            IPhotoPickerCallback cb = _photoPickerCallbacks.get(requestCode);
            _photoPickerCallbacks.remove(requestCode);
            // 取消选择时没有返回数据
            Uri uri = data == null ? null : data.getData();
            // The callback gets the file path, or null when nothing was picked or the lookup finds
            // no DATA value.
            cb.onResult(uri == null ? null : GetPathFromUri(activity, uri));                        
        } else {
            Log.d("Device", "onActivityResult invalid request code:" + requestCode);
        }
    }

    public static String GetUserAgent() {
        return _userAgent;
    }

    /**
     * 判断是否为模拟器：支持的ABI中包含x86即视为模拟器
     */
    public static boolean isEmulator() {

        //区分64位和32位
        //CheckEmulator: ABIS:x86_64/
        //CheckEmulator: ABIS:armeabi-v7a/
        //CheckEmulator: ABIS:arm64-v8a
        String[] abis = Build.SUPPORTED_ABIS;
        // 目前仅支持x86的模拟器，对于ARM+MAC的模拟器情况无法正确判断
        for (String abi : abis) {
            // A substring test, so both x86 and x86_64 match: {x86_64, arm64-v8a} gives true,
            // {arm64-v8a, armeabi-v7a} gives false.
            if (abi.toLowerCase().contains("x86")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotSupportEmulator() {
        String[] abis = Build.SUPPORTED_ABIS;
        boolean X86 = false;
        boolean X86_64 = false;
        for (String abi : abis) {
            Log.i("CheckEmulator", "ABIS:" + abi);
            // Exact case-insensitive matches here, unlike the substring test in isEmulator.
            if (abi.toLowerCase().equals("x86")) {
                X86 = true;
            } else if (abi.toLowerCase().equals("x86_64")) {
                X86_64 = true;
            }
        }
        String productBrand = getProperty("ro.product.brand");
        String Bootloader = Build.BOOTLOADER;
        int sdklevel = Build.VERSION.SDK_INT;
        String emu = Build.VERSION.INCREMENTAL;

        //SDK 32、x86架构且BootLoader匹配时判定为不支持的模拟器
        String NOX = "b1c1-0.1-4948814";
        // All three conditions must hold: API level S_V2 (32), an x86 or x86_64 ABI, and a
        // bootloader equal to the fixed string above; any other combination returns false.
        if (sdklevel == Build.VERSION_CODES.S_V2) {
            if (X86 || X86_64) {
                if (Bootloader.equals(NOX)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断支持的ABI中是否有64位架构（x86_64 或 arm64-v8a）
     *
     * @return
     */
    public static boolean is64BitEnvironment() {
        String[] abis = Build.SUPPORTED_ABIS;
        for (String abi : abis) {
            Log.i("CheckEmulator", "ABIS:" + abi);
            // Returns at the first 64-bit ABI found; a list holding only armeabi-v7a or x86 gives
            // false.
            if (abi.toLowerCase().equals("x86_64")) {
                return true;
            }
            if (abi.toLowerCase().equals("arm64-v8a")) {
                return true;
            }
        }
        return false;
    }

    public static String getProperty(String property) {
        try {
            // SystemProperties is a hidden platform class reached by reflection; its get method is
            // static, hence the null receiver.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            Object obj = get.invoke(null, property);
            if (obj != null) {
                return (String) obj;
            }
        } catch (Throwable e) {
        }
        // Any failure during the reflective lookup or call ends here with null, as does a null
        // result.
        return null;

    }

    public static void startContinuousVibration(Context context, long milliseconds) {
        // The context is used only on the first call, to fetch the system service.
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // One segment of the given length at the maximum amplitude. Repeat index -1 plays it once.
        // VibrationEffect needs API level 26 or higher.
        VibrationEffect ve = VibrationEffect.createWaveform(new long[]{milliseconds}, new int[]{VibrationEffect.MAX_AMPLITUDE}, -1);
        vibrator.vibrate(ve);
    }

    public static void stopContinuousVibration() {
        // Cancels whatever this vibrator is playing; without a prior start there is nothing to
        // cancel.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public static boolean isPermissonGranted(Context context, String permission) {
        // The real status is fetched and logged before the version overrides below, which may
        // ignore it.
        int permissionStatus = ContextCompat.checkSelfPermission(context, permission);
        Log.i("Device", "permission：" + permission + " Status:" + permissionStatus);
        //高于 Android Q 时 WRITE_EXTERNAL_STORAGE 视为已授权
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
            Log.i("Device", "Current ver higher Android Q WRITE_EXTERNAL_STORAGE always true");
            return true;
        }

        //低于 Android S 时 BLUETOOTH_CONNECT 视为已授权
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && "android.permission.BLUETOOTH_CONNECT".equals(permission)) {
            Log.i("Device", "Current ver lower Android S BLUETOOTH_CONNECT always true");
            return true;
        }
        return permissionStatus == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, IRequestPermissionCallback callback) {
        // An already granted permission is answered synchronously, before this method returns, and
        // no system dialog appears.
        if (isPermissonGranted(activity, permission)) {
            Log.d("Device", "Permission" + permission + " granted");
            callback.onResult(true);
            return;
        }

        // Each call gets a new code, so overlapping requests keep separate callbacks.
        int newRequestCode = ++_permissionReqCode;
        Log.d("Device", "Permission request code:" + newRequestCode);
        // Stored before the request starts so that the result handler can find it.
        _requestPermissionCallbacks.put(newRequestCode, callback);
        Log.d("Device", "Request permission" + permission);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, newRequestCode);
    }

    public static void openPhotoPicker(IPhotoPickerCallback callback) {
        int newRequestCode = ++_photoPickerReqCode;
        Log.d("Device", "Photo picker request code:" + newRequestCode);
        // Registered before the picker is launched so that onActivityResult can find it.
        _photoPickerCallbacks.put(newRequestCode, callback);

        // ACTION_PICK on the external images collection; the chosen item's content Uri comes back
        // as the result data.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Launched from Unity's current activity; onActivityResult handles the result only if that
        // activity is a UnityPlayerActivity.
        UnityPlayer.currentActivity.startActivityForResult(intent, newRequestCode);

    }

    public static String GetPathFromUri(Context context, Uri uri) {
        // Returns the DATA column of the first row, or null when the query gives no cursor, no
        // rows or no DATA column. The cursor is always closed.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    private static  boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private static boolean   isDownloadsDocument( Uri uri)
    {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority()); 
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri The Uri to query.
     * @param selection (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    private static String getDataColumn( Context context,  Uri uri,  String selection, String[] selectionArgs)
    {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = { column };

        try
        {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst())
            {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    public static void OpenWebView(final String url, final IWebDialogEventListener eventListener) {
        // The dialog is created and shown on the UI thread, as Android requires for views; this
        // method returns without waiting for it.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebDialog webDialog = new WebDialog(UnityPlayer.currentActivity, url, eventListener);
                // Touching outside the dialog does not close it.
                webDialog.setCanceledOnTouchOutside(false);
                webDialog.show();
            }
        });
    }
}

/*
 * Holds the Android context the SDK works with and answers device questions from it. The game
 * passes in its activity through setActivity, which also captures the application; getActivity
 * prefers a resumed activity that is not finishing, and the other methods fall back from activity
 * to application. Work is moved with mainThread (run inline when already on the main looper),
 * delay (on the main handler) and subThread (on a shared background pool). The device and install
 * ids are made once and kept in APJLocalUtil, so they survive restarts until the preferences are
 * cleared.
 */
package com.zaldelor.aplussdk.base.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class APJDeviceUtil {
    /**
     * Set directly or filled from the first activity seen; once it is set, neither setActivity nor
     * getApplication replaces it.
     */
    public static Application application;
    /**
     * Written from outside this class; getActivity skips it while it is finishing.
     */
    public static Activity currentActivity;

    private static Activity activity;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool reuses idle threads and makes new ones on demand, so a subThread task never
     * queues behind a busy one. Threads are named for logs and marked daemon.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "APJSDK-sub");
        thread.setDaemon(true);
        return thread;
    });

    public static void print(String msg) {
        // String.valueOf logs a null message as the text null instead of throwing.
        Log.d("APJSDKLogger", String.valueOf(msg));
    }

    public static void setActivity(Activity act) {
        activity = act;
        if (application == null && act != null) {
            application = act.getApplication();
        }
    }

    /**
     * The resumed activity (tracked once APJThirdManager is initialised) if it is not finishing,
     * otherwise the one the game handed in.
     */
    public static Activity getActivity() {
        Activity current = currentActivity;
        if (current != null && !current.isFinishing()) {
            return current;
        }
        return activity;
    }

    public static Application getApplication() {
        if (application == null && activity != null) {
            application = activity.getApplication();
        }
        return application;
    }

    public static void mainThread(Runnable runnable) {
        // Running inline on the main thread keeps call order; posting would wait until the current
        // message finishes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void subThread(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * The runnable always runs on the main thread, whatever thread calls this.
     */
    public static void delay(long millis, Runnable runnable) {
        mainHandler.postDelayed(runnable, millis);
    }

    /**
     * Records the device's local IPv4 address; the public address would need an outside service.
     */
    public static void requestIpAddress() {
        subThread(() -> {
            try {
                // Stops at the first non-loopback IPv4 address, taking interfaces in the order the
                // system lists them; IPv6 addresses are skipped.
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                        if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                            APJLocalUtil.saveGlobalString("Device_Ip_Key", address.getHostAddress());
                            print("requestIpAddress: " + address.getHostAddress());
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // A failure is only logged and nothing is saved, so any address stored earlier
                // stays.
                print("requestIpAddress fail: " + e.getMessage());
            }
        });
    }

    public static String getDID() {
        // Made once: the MD5 hex of ANDROID_ID, or a random UUID when that id or the application
        // is missing. Later calls return the stored value.
        String did = APJLocalUtil.getGlobalString("APJ_Device_Id_Key", "");
        if (APJStringUtil.isEmpty(did)) {
            Application app = getApplication();
            String androidId = app == null ? null : Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            did = APJStringUtil.isEmpty(androidId) ? APJStringUtil.getUUID() : APJStringUtil.md5(androidId);
            APJLocalUtil.saveGlobalString("APJ_Device_Id_Key", did);
        }
        return did;
    }

    public static String getPID() {
        // A random UUID stored on first call; it changes only when the preferences are cleared.
        String pid = APJLocalUtil.getGlobalString("APJ_Install_Id_Key", "");
        if (APJStringUtil.isEmpty(pid)) {
            pid = APJStringUtil.getUUID();
            APJLocalUtil.saveGlobalString("APJ_Install_Id_Key", pid);
        }
        return pid;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * JSON text of the device facts, handed to the game with a successful role sync.
     */
    public static String getDeviceInfo() {
        // Any failure while building the object yields "{}" rather than a partial object.
        try {
            JSONObject info = new JSONObject();
            info.put("deviceId", getDID());
            info.put("installId", getPID());
            info.put("deviceBrand", getDeviceBrand());
            info.put("deviceModel", getDeviceModel());
            info.put("deviceOsVersion", getDeviceOsVersion());
            info.put("isRooted", isRooted());
            info.put("isEmulator", isEmulator());
            info.put("networkState", getNetworkState().name());
            info.put("electricity", getElectricity());
            return info.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    public static boolean isRooted() {
        // True as soon as any listed su binary or superuser package file exists; only the file
        // system is checked.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
                "/su/bin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator() {
        // Matches build properties typical of emulator images; a single match is enough.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk_gphone")
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    /**
     * Battery level in percent, -1 when unknown.
     */
    public static float getElectricity() {
        Application app = getApplication();
        if (app == null) {
            return -1;
        }
        BatteryManager manager = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // A missing battery service also gives -1.
        return manager == null ? -1 : manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static APJNetworkState getNetworkState() {
        Application app = getApplication();
        if (app == null) {
            return APJNetworkState.None;
        }
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or one that is not connected, counts as None; Wi-Fi and mobile map
        // directly, and any other type, such as Ethernet, is Other.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return APJNetworkState.None;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return APJNetworkState.WiFi;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return APJNetworkState.Mobile;
        }
        return APJNetworkState.Other;
    }

    /**
     * Prefers the activity so resources follow its current configuration. The screen methods below
     * need an activity or application to be set first.
     */
    private static Context context() {
        Activity act = getActivity();
        return act != null ? act : getApplication();
    }

    public static int screenWidthDp() {
        return context().getResources().getConfiguration().screenWidthDp;
    }

    public static int screenWidthPx() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int pxFromDp(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, cast to 28.
        return (int) (dp * context().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isDarkMode() {
        Context ctx = context();
        if (ctx == null) {
            return false;
        }
        // Keeps only the night bits of uiMode; an undefined night mode counts as not dark.
        int mode = ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isApkInDebug() {
        Application app = getApplication();
        // Reads the debuggable flag of the installed app, and is false before any application is
        // known.
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getCountryCode() {
        // The country of the default locale, which is empty when the locale names none.
        return Locale.getDefault().getCountry();
    }

    public static String getApplicationId() {
        Application app = getApplication();
        return app == null ? "" : app.getPackageName();
    }

    /**
     * The install's media source as AppsFlyer attributed it.
     */
    public static String getReferrerMedia() {
        return APJLocalUtil.getGlobalString("AF_Media_Source_Key", "");
    }
}

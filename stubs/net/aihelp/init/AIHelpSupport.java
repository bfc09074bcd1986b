// Stand-in for the AIHelp SDK (the served 4.2.6 lacks initialize, login, logout, registerAsyncEventListener): records what it is given and answers the initialisation listener.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.LoginConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AIHelpSupport {
    /** Calls received, e.g. "show ApiConfig{...}". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private static boolean initialized;

    private static void record(String call) {
        calls.add(call);
        Log.i("AIHelp", call);
    }

    public static void enableLogging(boolean enable) {
        Log.i("AIHelp", "enableLogging " + enable);
    }

    public static void initialize(Context context, String domain, String appId, String language) {
        initialized = true;
        record("initialize domain=" + domain + " appId=" + appId + " language=" + language);
    }

    public static void registerAsyncEventListener(EventType type, AsyncEventListener listener) {
        if (type == EventType.INITIALIZATION && initialized) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAsyncEventReceived("initialized here, no AIHelp server", new Acknowledgment()));
        }
    }

    /**
     * login, logout, the update calls and show only record their argument here; the real SDK talks
     * to its server and show opens the support screen.
     */
    public static void login(LoginConfig config) {
        record("login " + config);
    }

    public static void logout() {
        record("logout");
    }

    public static void setPushTokenAndPlatform(String token, PushPlatform platform) {
        record("setPushTokenAndPlatform " + token + " " + platform);
    }

    public static void updateUserInfo(UserConfig config) {
        record("updateUserInfo " + config);
    }

    public static void updateSDKLanguage(String language) {
        record("updateSDKLanguage " + language);
    }

    public static void show(ApiConfig config) {
        record("show " + config);
    }
}

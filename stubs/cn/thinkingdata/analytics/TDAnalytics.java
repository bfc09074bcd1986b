// Stand-in for the ThinkingData SDK (not served): records what it is given.
package cn.thinkingdata.analytics;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TDAnalytics {
    /** Tracked events, each "name properties". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private static final String TAG = "ThinkingData";
    private static String distinctId;
    private static String accountId;

    public static void enableLog(boolean enable) {
        Log.i(TAG, "enableLog " + enable);
    }

    public static void init(TDConfig config) {
        Log.i(TAG, "init appId=" + config.appId + " serverUrl=" + config.serverUrl + " mode=" + config.mode);
    }

    public static void setDistinctId(String id) {
        distinctId = id;
        Log.i(TAG, "setDistinctId " + distinctId);
    }

    public static void login(String id) {
        accountId = id;
        Log.i(TAG, "login " + accountId);
    }

    public static void enableThirdPartySharing(int types) {
        Log.i(TAG, "enableThirdPartySharing " + types);
    }

    public static void enableAutoTrack(int types) {
        Log.i(TAG, "enableAutoTrack " + types);
    }

    /**
     * Only records the event in events and logs it, where the ThinkingData SDK queues it for
     * upload to its server.
     */
    public static void track(String name, JSONObject properties) {
        events.add(name + " " + properties);
        Log.i(TAG, "track " + name + " " + properties);
    }

    public static void userSet(JSONObject properties) {
        Log.i(TAG, "userSet " + properties);
    }
}

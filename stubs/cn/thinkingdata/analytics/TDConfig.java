// Stand-in for the ThinkingData SDK (not served): the settings it is given.
package cn.thinkingdata.analytics;

import android.content.Context;

public class TDConfig {
    public enum TDMode { NORMAL, DEBUG }

    final String appId;
    final String serverUrl;
    TDMode mode = TDMode.NORMAL;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId, serverUrl);
    }

    public TDConfig setMode(TDMode mode) {
        this.mode = mode;
        return this;
    }
}

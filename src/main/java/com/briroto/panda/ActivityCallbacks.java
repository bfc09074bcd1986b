package com.briroto.panda;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface ActivityCallbacks {

    default void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // 在这里处理 activity onCreate 事件的逻辑
    }

    default void onActivityStarted(Activity activity) {
        // 在这里处理 activity onStart 事件的逻辑
    }

    default void onActivityResumed(Activity activity) {
        // 在这里处理 activity onResume 事件的逻辑
    }

    default void onActivityPaused(Activity activity) {
        // 在这里处理 activity onPause 事件的逻辑
    }

    default void onActivityStopped(Activity activity) {
        // 在这里处理 activity onStop 事件的逻辑
    }

    default void onActivityWillDestroy(Activity activity) {
        // 在这里处理 activity onDestroy 事件的逻辑
    }

    default void onActivityDestroyed(Activity activity) {
        // 在这里处理 activity onDestroy 事件的逻辑
    }

    default void onActivityRestarted(Activity activity) {
        // 在这里处理 activity onRestart 事件的逻辑
    }

    default void onActivityGetNewIntent(Activity activity, Intent intent) {
        // 在这里处理 activity onNewIntent 事件的逻辑
    }

    default void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 在这里处理 activity onActivityResult 事件的逻辑
    }

    default void onActivityGetRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // 在这里处理 activity onRequestPermissionsResult 事件的逻辑
    }

    default void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        // 在这里处理 activity onConfigurationChanged 事件的逻辑
    }

    default void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // 在这里处理 activity onSaveInstanceState 事件的逻辑
    }
}

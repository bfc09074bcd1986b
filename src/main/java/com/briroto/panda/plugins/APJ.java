package com.briroto.panda.plugins;

import android.app.Activity;
import android.content.Intent;

import com.briroto.panda.ActivityCallbacks;
import com.zaldelor.aplussdk.base.APJSDK;

/**
 * Hands the game activity's results, resumes and new intents to the APJ SDK, which asks to be
 * called from the activity for them (share results, owned purchases, notification taps and links).
 */
public class APJ implements ActivityCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
        APJSDK.onResume();
    }

    @Override
    public void onActivityGetNewIntent(Activity activity, Intent intent) {
        APJSDK.checkNewIntent(intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        APJSDK.onActivityResult(requestCode, resultCode, data);
    }
}

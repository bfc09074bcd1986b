package com.velvonia.apj;

import android.os.Looper;

import com.briroto.panda.UnityPlayerActivity;
import com.briroto.panda.plugins.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: Android (Robolectric) launches UnityPlayerActivity, and this class does the
 * game scripts' part. Everything the app logs is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start()
    {
        ShadowLog.stream = System.out;
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("== started " + activity.getClass().getName() + ", log " + UnityPlayerActivity.getLogPath());
        System.out.println("== notch height " + Device.GetNotchHeight() + ", user agent " + Device.GetUserAgent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}

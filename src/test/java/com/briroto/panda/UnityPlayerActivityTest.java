/*
 * Robolectric tests of the launch activity. They check that it finds its plugins and forwards
 * lifecycle and activity events to them in order. They check that the logcat logger keeps only the
 * newest session folders, and that the public key hash is the MD5 of the first signing
 * certificate. Each test builds its own UnityPlayerActivity. The first test also clears the static
 * event list of GCloudAppLifecycleListener, which outlives any single activity.
 */
package com.briroto.panda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;

import com.gsdk.gcloud.GCloudAppLifecycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest
{
    @Test
    public void startFindsPluginsAndForwardsEvents()
    {
        // The list is static, so events from an earlier activity in the same run would otherwise
        // sit at its front.
        GCloudAppLifecycleListener.events.clear();
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The plugin class names are read back from log messages under the activity's short tag;
        // these three must be among them, and others may also be logged.
        List<String> plugins = ShadowLog.getLogsForTag("UnityPlayerActivity").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(plugins.containsAll(Arrays.asList("com.briroto.panda.plugins.Device", "com.briroto.panda.plugins.GCloud",
                "com.briroto.panda.plugins.APJ")));

        // A rotation reaches the plugins in the same activity: it is not destroyed and made again.
        UnityPlayerActivity activity = controller.get();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // assertSame shows the activity was kept rather than recreated, and the log line under the
        // full class tag shows the change was delivered to it.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        assertTrue(ShadowLog.getLogsForTag("com.briroto.panda.UnityPlayerActivity").stream().anyMatch(l -> l.msg.equals("onConfigurationChanged")));
        // These three calls are made directly between launch and teardown, so in the expected list
        // they sit after the first onResume and before the first onPause.
        activity.onNewIntent(new Intent("tap"));
        activity.onActivityResult(7, 0, null);
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        // The restart goes through onRestart, onStart and onResume again, which is why onStart,
        // onResume, onPause and onStop each appear twice below.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onNewIntent", "onActivityResult",
                "onRequestPermissionsResult", "onPause", "onStop", "onRestart", "onStart", "onResume", "onPause",
                "onStop", "onDestroy"), GCloudAppLifecycleListener.events);
    }

    @Test
    public void sessionLogsKeepTheNewestFolders() throws Exception
    {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        File root = new File(activity.getExternalFilesDir(null), "logcat");
        // Five old session folders, each holding one log file, dated 1 to 5 seconds ahead, so Old0
        // is the oldest and Old4 the newest.
        for (int i = 0; i < 5; i++)
        {
            File old = new File(root, "Old" + i);
            old.mkdirs();
            new File(old, "Old" + i + ".log").createNewFile();
            old.setLastModified(System.currentTimeMillis() + 1000L * (i + 1));
        }
        LogcatLogger logger = new LogcatLogger(activity);
        // start makes a new folder named from the prefix and an underscore. With 5 old folders
        // plus the new one there are 6, and 4 remain, so the two oldest, Old0 and Old1, are the
        // ones removed.
        logger.start("Star");

        String path = logger.getLogPath();
        assertTrue(new File(path).getParentFile().getName().startsWith("Star_"));
        assertTrue(path.endsWith(".log"));
        List<String> left = Arrays.stream(root.list()).sorted().collect(Collectors.toList());
        assertEquals(4, left.size());
        assertFalse(left.contains("Old0") || left.contains("Old1"));
        assertTrue(left.containsAll(Arrays.asList("Old2", "Old3", "Old4")));
        // The activity's static getLogPath reports this logger's file.
        assertTrue(UnityPlayerActivity.getLogPath().contains("/logcat/Star_"));
    }

    @Test
    public void publicKeyHashIsTheMd5OfTheFirstSignature() throws Exception
    {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        byte[] cert = {1, 2, 3, 4};
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Two signatures are set; only the first is hashed, and the one-byte second must not
        // affect the result.
        info.signatures = new Signature[]{new Signature(cert), new Signature(new byte[]{9})};

        assertArrayEquals(MessageDigest.getInstance("MD5").digest(cert), UnityPlayerActivity.getPublicKeyHash(activity));
    }
}

/*
 * Robolectric tests of the GCloud plugin's activity hooks. Creating a UnityPlayerActivity must
 * request three audio and storage permissions with request code 100 and must forward only an
 * onCreate event to the test observer. Loading a plugin library must go through a loader that logs
 * under the GCloud tag. A plain Activity must trigger neither the permission request nor any
 * event. The observer's event list is static, so the tests that read it clear it first.
 */
package com.briroto.panda.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.briroto.panda.UnityPlayerActivity;
import com.gsdk.gcloud.GCloudAppLifecycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GCloudTest
{
    @Test
    public void loadsLibrariesAsksPermissionsAndRegistersBeforeCreate()
    {
        // The list is static and keeps events from earlier tests, so it is emptied before the
        // activity is built. Otherwise the exact-list check at the end would fail.
        GCloudAppLifecycleListener.events.clear();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).create().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(List.of("onCreate"), GCloudAppLifecycleListener.events);
    }

    @Test
    public void librariesLoadThroughTheSdkLoader()
    {
        // Only this call's single log line may appear under the GCloud tag, because the assertion
        // compares the whole list for equality.
        GCloud.loadPluginByReflection("gcloud");
        List<String> loaded = ShadowLog.getLogsForTag("GCloud").stream().map(l -> l.msg).collect(Collectors.toList());
        assertEquals(List.of("loadLibrary gcloud"), loaded);
    }

    @Test
    public void ignoresOtherActivities()
    {
        GCloudAppLifecycleListener.events.clear();
        android.app.Activity other = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Each callback gets its own GCloud instance, so the test covers both the created and the
        // resumed hook for a non-game activity.
        new GCloud().onActivityCreated(other, null);
        new GCloud().onActivityResumed(other);
        assertTrue(GCloudAppLifecycleListener.events.isEmpty());
        assertTrue(shadowOf(other).getLastRequestedPermission() == null);
    }
}

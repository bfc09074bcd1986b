/*
 * Robolectric tests of the Device plugin as the game calls it. They cover notch height from the
 * display cutout, device facts derived from the ABIs, vibration, and a permission request answered
 * through the activity. They also cover the photo picker's path lookup and the web dialog's back
 * button. Each test starts from the UnityPlayerActivity launched in start. results collects
 * whatever the plugin's callbacks answer, so one assertion can check both values and order. Images
 * serves the media queries the picker makes, and navigationButton finds the toolbar's back arrow.
 */
package com.briroto.panda.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.briroto.panda.UnityPlayerActivity;
import com.briroto.panda.plugins.notch.NotchAndroidP;
import com.briroto.webview.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest
{
    private UnityPlayerActivity activity;
    /**
     * Filled by the callbacks in the order they are called; JUnit makes a new test instance for
     * each test, so it starts empty every time.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void start()
    {
        // GCloud's own request at start is granted, so the one request in flight is Device's.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // openPhotoPicker takes no activity, and its started intents are read from this one.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void notchReadsTheDisplayCutoutAtLaunchAndSurvivesErrors()
    {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        // Zero here, because the activity from start launched without a cutout.
        assertEquals(0, Device.GetNotchHeight());
        // A cutout with a top inset of 88; the next line launches a second activity so a fresh
        // launch reads it, and the height becomes 88.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(new DisplayCutout(Insets.of(0, 88, 0, 0), null, null, null, null));
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals(88, Device.GetNotchHeight());
        // Nothing was logged under the plugin's error tag during that launch.
        assertTrue(ShadowLog.getLogsForTag("Briroto").isEmpty());

        // With no current activity the notch helper cannot read a cutout; it must still report
        // itself initialised, say there is no notch, and log "Get Notch Error" rather than throw.
        UnityPlayer.currentActivity = null;
        NotchAndroidP notch = new NotchAndroidP();
        assertTrue(notch.IsInit());
        assertFalse(notch.hasNotch());
        assertTrue(ShadowLog.getLogsForTag("Briroto").stream().anyMatch(l -> l.msg.equals("Get Notch Error")));
    }

    @Test
    public void deviceFactsFollowTheAbis()
    {
        assertTrue(Device.GetUserAgent().length() > 0);
        // x86_64 counts as both an emulator and 64-bit; armeabi-v7a, set next, counts as neither.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        assertTrue(Device.isEmulator());
        assertTrue(Device.is64BitEnvironment());
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"armeabi-v7a"});
        assertFalse(Device.isEmulator());
        assertFalse(Device.is64BitEnvironment());
        assertFalse(Device.isNotSupportEmulator());
        // A null property name yields null rather than an exception.
        assertNull(Device.getProperty(null));
    }

    @Test
    public void vibrationStartsAndStops()
    {
        // Only the start and the cancel are checked; the 300 is not asserted on.
        Device.startContinuousVibration(activity, 300);
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        Device.stopContinuousVibration();
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void permissionRequestIsAnsweredOnceFromTheActivity()
    {
        // CAMERA was never granted, while WRITE_EXTERNAL_STORAGE was granted in start.
        assertFalse(Device.isPermissonGranted(activity, Manifest.permission.CAMERA));
        assertTrue(Device.isPermissonGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        Device.requestPermission(activity, Manifest.permission.CAMERA, results::add);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] permissions = {Manifest.permission.CAMERA};
        // The same request code is answered twice, granted then denied; only the first answer
        // reaches the callback, so results holds just true.
        activity.onRequestPermissionsResult(request.requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(request.requestCode, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(true), results);

        // A second activity carries the next request. An answer with empty arrays counts as a
        // denial and appends false.
        UnityPlayerActivity next = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Device.requestPermission(next, Manifest.permission.CAMERA, results::add);
        next.onRequestPermissionsResult(shadowOf(next).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(List.of(true, false), results);
    }

    @Test
    public void photoPickerAnswersThePickedPathOrNullWhenCancelled()
    {
        ContentProviderController.of(new Images()).create("media");
        Device.openPhotoPicker(path -> { results.add(path); return path; });
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // OK with .../media/7: the provider answers the DATA column with /sdcard/DCIM/7.jpg, which
        // the callback receives as the path.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        Device.openPhotoPicker(path -> { results.add(path); return path; });
        Intent second = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancel with no data sends null to the callback.
        shadowOf(activity).receiveResult(second, Activity.RESULT_CANCELED, null);
        // An app whose answer has no file path column gives no path either.
        Device.openPhotoPicker(path -> { results.add(path); return path; });
        Intent third = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The path /picker/0/8 starts with /picker, so Images returns only DISPLAY_NAME and the
        // lookup yields null.
        shadowOf(activity).receiveResult(third, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picker/0/8")));
        assertEquals(java.util.Arrays.asList("/sdcard/DCIM/7.jpg", null, null), results);
    }

    @Test
    public void webDialogGoesBackThenClosesAndTellsTheListener()
    {
        // The close listener appends "closed" to results.
        Device.OpenWebView("https://example.com/help", () -> results.add("closed"));
        // Runs the main looper's pending tasks before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.web_dialog_view);
        assertEquals("https://example.com/help", shadowOf(web).getLastLoadedUrl());
        View back = navigationButton(dialog.findViewById(R.id.web_dialog_toolbar));

        // While the page has history, the back button goes back exactly once and the dialog stays
        // open.
        shadowOf(web).setCanGoBack(true);
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(dialog.isShowing());

        shadowOf(web).setCanGoBack(false);
        // With no history left, the same button closes the dialog and calls the listener exactly
        // once.
        back.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("closed"), results);
    }

    private static View navigationButton(Toolbar toolbar)
    {
        for (int i = 0; i < toolbar.getChildCount(); i++)
        {
            // The first ImageButton child of the toolbar is taken to be its navigation icon.
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }

    /** The media store as a picker leaves it: one image row with its file path. */
    public static class Images extends ContentProvider
    {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
        {
            // One column, chosen by the path: a URI whose path starts with /picker gets
            // DISPLAY_NAME, and any other gets DATA, the file path column.
            MatrixCursor cursor = new MatrixCursor(new String[]{uri.getPath().startsWith("/picker") ? MediaStore.Images.ImageColumns.DISPLAY_NAME : MediaStore.Images.ImageColumns.DATA});
            // The single row is built from the last segment, so .../media/7 gives
            // /sdcard/DCIM/7.jpg.
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }
        /**
         * Only query carries data in these tests; the other operations return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}

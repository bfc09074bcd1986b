/*
 * Robolectric tests of two helpers for the game activity. Review.review must log a refusal for a
 * context that is not an activity, and must log completion once the main looper runs.
 * Share.shareInternalImage must copy the file into a share_tmp folder under the external cache
 * with a ScreenShot name. It must then start an activity whose inner send intent carries a
 * file-provider URI to that copy. A missing file must start nothing and copy nothing.
 * Share.cleanTempFiles is expected to empty the folder afterwards.
 */
package com.briroto.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.briroto.panda.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ReviewShareTest
{
    @Test
    public void reviewRunsTheFlowOnlyFromAnActivity()
    {
        // An Application is a Context but not an Activity, which is the case the expected log
        // message names.
        Review.review(RuntimeEnvironment.getApplication());
        assertTrue(ShadowLog.getLogsForTag("Review").stream().anyMatch(l -> l.msg.equals("context not activity ")));

        Review.review(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
        // The review flow finishes through posted callbacks, so the main looper must be idled
        // before its completion message can be logged.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Review").stream().anyMatch(l -> l.msg.equals("Review flow complete")));
    }

    @Test
    public void shareSendsACopyThroughTheFileProviderAndCleansItUp() throws Exception
    {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        File shot = new File(activity.getFilesDir(), "shot.PNG");
        try (FileOutputStream out = new FileOutputStream(shot)) { out.write("png".getBytes(StandardCharsets.UTF_8)); }

        Share.shareInternalImage(activity, shot.getPath());
        // The started intent wraps the real send intent in EXTRA_INTENT, so the action, type and
        // stream are read from that inner intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.velvonia.apj.fileprovider", uri.getAuthority());
        // The shared name is ScreenShot plus digits and ends in .PNG, the same upper-case
        // extension as the source shot.PNG.
        assertTrue(uri.getLastPathSegment().matches("ScreenShot\\d+\\.PNG"));
        File tmp = new File(activity.getExternalCacheDir(), "share_tmp");
        // The copy under share_tmp must hold the source's three bytes, which shows the URI points
        // at a copy and not at the file in the internal files dir.
        assertEquals("png", new String(Files.readAllBytes(new File(tmp, uri.getLastPathSegment()).toPath()), StandardCharsets.UTF_8));
        Share.cleanTempFiles(activity);
        assertEquals(0, tmp.list().length);

        // Clearing the queue first means a null below can only come from the missing-file call
        // starting nothing.
        shadowOf(activity).clearNextStartedActivities();
        Share.shareInternalImage(activity, new File(activity.getFilesDir(), "missing.png").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(tmp, "missing.png").exists());
    }
}

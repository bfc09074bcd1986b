/*
 * Drives the SDK's share, help-desk, review, error-report, web and ad calls from a started,
 * initialised game, checking both what Android is asked to start and which callbacks reach the
 * game. Results of started screens are fed back with Robolectric's receiveResult, so they take the
 * real route: the game's activity, then the SDK, then the recording callback in Game.calls. The
 * help-desk, crash-report and ad classes asserted on here keep the calls they got, which lets each
 * test read what the SDK sent them.
 */
package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sun.net.httpserver.HttpServer;
import com.velvonia.apj.Game;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.third.APJAdManager;
import com.zaldelor.aplussdk.base.ui.activity.APJWebActivity;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupportTest
{
    /**
     * Bytes written as each test image and served as /pic.png, so local and downloaded shares
     * carry the same content.
     */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private Game game;

    @Before
    public void setUp()
    {
        ShadowLog.stream = System.out;
        // Every test starts from a fresh game whose SDK is initialised and agreement accepted,
        // with the app's log printed.
        game = new Game().init();
    }

    @Test
    public void facebookAndNativeShare() throws Exception
    {
        String shot = image("shot.png"), shot2 = image("shot2.jpg");
        // Port 0 lets the system pick a free port, read back from getAddress when the URL is
        // built.
        HttpServer web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, PNG.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(PNG); }
        });
        web.start();
        try
        {
            // Android hands each share screen's result to the game's activity, which hands it to the SDK.
            APJSDK.shareFacebookPathOrUrl(shot);
            Intent photo = facebookShare();
            assertEquals(1, photo.getIntExtra("photoCount", 0));
            // RESULT_OK with a post id is reported as ShareSuccess, the first of the three share
            // results asserted below.
            shadowOf(game.activity).receiveResult(photo, Activity.RESULT_OK, new Intent().putExtra("postId", "p1"));
            // A URL ending in .png is downloaded and shared as a photo, not as a link.
            APJSDK.shareFacebookPathOrUrl("http://localhost:" + web.getAddress().getPort() + "/pic.png");
            Intent downloaded = facebookShare();
            assertEquals(1, downloaded.getIntExtra("photoCount", 0));
            // RESULT_CANCELED gives ShareCancel.
            shadowOf(game.activity).receiveResult(downloaded, Activity.RESULT_CANCELED, null);
            // A URL without an image extension is shared as a link.
            APJSDK.shareFacebookPathOrUrl("https://www.example.com/event");
            Intent link = facebookShare();
            assertEquals("https://www.example.com/event", link.getStringExtra("link"));
            // Any other result code, here RESULT_FIRST_USER, gives ShareFail.
            shadowOf(game.activity).receiveResult(link, Activity.RESULT_FIRST_USER, null);
        }
        finally
        {
            web.stop(0);
        }
        // Seven images, a video among images, and seven images to the native share start nothing
        // and add no share result, as the null check and the three-item list below show.
        APJSDK.shareFacebookImageList(Collections.nCopies(7, shot));
        APJSDK.shareFacebookImageList(List.of(shot, "/sdcard/clip.mp4"));
        APJSDK.shareNativeList(Collections.nCopies(7, shot));
        Game.idle();
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
        APJSDK.shareFacebookImageList(List.of(shot, shot2));
        assertEquals(2, facebookShare().getIntExtra("photoCount", 0));
        assertEquals(List.of("onApjSDKShareResult [ShareSuccess]", "onApjSDKShareResult [ShareCancel]", "onApjSDKShareResult [ShareFail]"),
                shareResults());

        APJSDK.shareNativeList(List.of(shot, shot2));
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent two = nativeShare().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, two.getAction());
        ArrayList<Uri> uris = two.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Each file is sent as a content URI under the provider's files path, in the list's order.
        assertEquals("content://com.velvonia.apj.fileprovider/files/shot2.jpg", uris.get(1).toString());
        APJSDK.shareNativeList(List.of(shot));
        Intent chooser = nativeShare();
        Intent one = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("content://com.velvonia.apj.fileprovider/files/shot.png", String.valueOf(one.getParcelableExtra(Intent.EXTRA_STREAM)));
        // NativeShareFinish waits for the chooser's result and comes even when it is cancelled.
        assertFalse(game.calls.contains("onApjSDKShareResult [NativeShareFinish]"));
        shadowOf(game.activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(game.calls.contains("onApjSDKShareResult [NativeShareFinish]"));
    }

    @Test
    public void aiHelpReviewErrorsWebAndAds() throws Exception
    {
        APJSDK.openAIHelp("");
        // Advances the main looper 600 ms so the delayed help-desk work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // With no one logged in, user info carries sdk_not_login and the help desk opens at the
        // config's entrance id.
        assertTrue(AIHelpSupport.calls.stream().anyMatch(c -> c.startsWith("updateUserInfo") && c.contains("\"sdk_not_login\":\"true\"")));
        assertTrue(AIHelpSupport.calls.contains("show ApiConfig{entranceId=E001, welcomeMessage=}"));
        JSONObject config = Player.config();
        // This is the config object the SDK reads, so the change holds until the next init; the
        // saved role info stands for what the game synced earlier.
        config.put("aiHelpUseSystemLanguage", true);
        APJLocalUtil.saveGlobalString("sync_role_info_key", new JSONObject().put("gRoleId", "r1").put("gRoleName", "Hero")
                .put("gServerId", "s1").put("gServerName", "Server 1").put("gAccountId", "a1").put("gLevel", "9").put("sdkUserId", "u9").toString());
        AIHelpSupport.calls.clear();
        APJSDK.openAIHelp("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // With role info stored, the first call is a login whose user id is sdkUserId and whose
        // user name is the role name.
        assertTrue(AIHelpSupport.calls.toString(), AIHelpSupport.calls.get(0).startsWith("login LoginConfig{userId=u9, UserConfig{userName=Hero, serverId=s1"));
        // aiHelpUseSystemLanguage sends the system language, English here.
        assertTrue(AIHelpSupport.calls.contains("updateSDKLanguage en"));
        config.put("aiHelpEntranceId", "");
        APJSDK.openAIHelp("");
        Game.idle();
        // An empty entrance id opens nothing and shows a message naming the config key to set.
        assertTrue(Game.screen().contains("请在 agj_sdk_config.json 中配置 aiHelpEntranceId。"));

        APJSDK.requestReview();
        Game.idle();
        // The review flow is checked through the PlayReview log line naming the activity it was
        // shown over.
        assertTrue(ShadowLog.getLogsForTag("PlayReview").stream().anyMatch(l -> l.msg.equals("review flow shown over com.briroto.panda.UnityPlayerActivity")));

        // An empty description records nothing, so only the second call reaches Crashlytics.
        APJSDK.uploadErrorToFirebase(5001, "");
        APJSDK.uploadErrorToFirebase(5001, "boom");
        assertEquals(1, FirebaseCrashlytics.recorded.size());
        // The recorded message is JSON holding the code, the description and the stored role
        // fields.
        JSONObject error = new JSONObject(FirebaseCrashlytics.recorded.get(0).getMessage());
        assertEquals(5001, error.getInt("code"));
        assertEquals("boom", error.getString("description"));
        assertEquals("r1", error.getString("gRoleId"));

        APJSDK.openWebUrl("https://www.example.com/terms");
        // openWebUrl starts the SDK's own APJWebActivity with the address as the url extra.
        Intent web = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(APJWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/terms", web.getStringExtra("url"));

        // Two calls in a row, yet only ad-1's callbacks are expected below.
        APJSDK.showGoogleInterstitialAd("ad-1");
        APJSDK.showGoogleInterstitialAd("ad-2");
        // Runs main-looper tasks one at a time, at most 50, until the loaded ad is stored, so its
        // full-screen callback can be read.
        for (int i = 0; i < 50 && ReflectionHelpers.getStaticField(APJAdManager.class, "mInterstitialAd") == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        FullScreenContentCallback shown = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(APJAdManager.class, "mInterstitialAd"), "callback");
        // A click on the shown ad; the finish callback awaited next comes after it.
        shown.onAdClicked();
        game.await("onApjSDKGoogleAdFinishSuccess");
        List<String> ads = new ArrayList<>();
        game.calls.stream().filter(c -> c.startsWith("onApjSDKGoogleAd")).forEach(ads::add);
        // The loaded callback carries the ad id and an empty second value; nothing is heard for
        // ad-2.
        assertEquals(List.of("onApjSDKGoogleAdLoaded [ad-1, ]", "onApjSDKGoogleAdClicked [ad-1]", "onApjSDKGoogleAdFinishSuccess [ad-1]"), ads);
    }

    private String image(String name) throws Exception
    {
        // Files in the app's own folder, which the file provider's content URIs above point into.
        File file = new File(game.activity.getFilesDir(), name);
        Files.write(file.toPath(), PNG);
        return file.getPath();
    }

    private List<String> shareResults()
    {
        List<String> results = new ArrayList<>();
        game.calls.stream().filter(c -> c.startsWith("onApjSDKShareResult")).forEach(results::add);
        return results;
    }

    /** The next activity started for this request code (the permission requests also start one). */
    private IntentForResult started(int requestCode) throws InterruptedException
    {
        // Up to 250 rounds of idling the looper with 20 ms sleeps, about 5 s in all.
        for (int i = 0; i < 250; i++)
        {
            Game.idle();
            IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
            if (started != null && started.requestCode == requestCode) return started;
            // Another request code is skipped without sleeping, so a queued match is reached on
            // the next round.
            if (started != null) continue;
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    private Intent facebookShare() throws InterruptedException
    {
        // The photo and link shares are both started with ShareDialog.REQUEST_CODE.
        return started(ShareDialog.REQUEST_CODE).intent;
    }

    /** The chooser the native share started. */
    private Intent nativeShare() throws InterruptedException
    {
        IntentForResult started = started(95273);
        // The native share must start a chooser, not the send intent itself.
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        return started.intent;
    }
}

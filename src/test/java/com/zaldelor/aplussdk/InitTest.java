/*
 * Drives APJSDK.initSDK from a fresh Game through its agreement dialog, an optional
 * personalized-ads consent page, and the path where the config can't be read. Init succeeds only
 * after both boxes are ticked and confirm is tapped. The first test then checks the callback,
 * isInitialized, and what each third party received, read from recorded events, recorded calls and
 * Robolectric's log buffer. The failure test swaps APJDeviceUtil.application for one that serves
 * the system assets, so reading the SDK's config file fails.
 */
package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvonia.apj.Game;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.language.APJLanguageType;
import com.zaldelor.aplussdk.base.third.APJThirdManager;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class InitTest
{
    @Before
    public void printLogs()
    {
        // Logs also stay in ShadowLog's buffer, which the tests search for third-party start
        // lines.
        ShadowLog.stream = System.out;
    }

    @Test
    public void initShowsTheAgreementUntilBothBoxesAreTicked()
    {
        Game game = new Game();
        // Unlike the other test files, no Game.server() or game.init() runs first; initSDK is
        // called directly with English.
        APJSDK.initSDK(game.activity, APJLanguageType.EN, game.callback);
        // The main looper runs, so the agreement dialog is on screen before its text is checked.
        Game.idle();
        assertTrue(Game.screen().contains("User Agreement and Privacy Policy"));

        Game.tap(R.id.check_license_img);
        Game.tap(R.id.confirm_bt);
        // With only the license box ticked, confirm gives the game no callback at all.
        assertTrue(game.calls.isEmpty());
        Game.tap(R.id.check_policy_img);
        Game.tap(R.id.confirm_bt);
        assertEquals("onApjSDKInitSuccess", game.await("onApjSDKInitSuccess"));
        assertTrue(APJSDK.isInitialized());

        // The third parties are started with the config's keys.
        assertTrue(FirebaseAnalytics.events.stream().anyMatch(e -> e.startsWith("fire_init_success")));
        // AIHelp is initialised with the domain and app id from the config and the init language,
        // lower-cased.
        assertTrue(AIHelpSupport.calls.contains("initialize domain=sample.aihelp.net appId=sample_aihelp_app_id language=en"));
        // Every log line is joined as "tag: msg", so each third party's start line can be searched
        // for with one contains.
        String logs = ShadowLog.getLogs().stream().map(l -> l.tag + ": " + l.msg).collect(Collectors.joining("\n"));
        for (String started : new String[]{"ThinkingData: init appId=sample_td_app_id", "Facebook: sdkInitialize appId=1234567890",
                "AppsFlyer: start devKey=SampleAppsFlyerDevKey", "Singular: init key=sample_singular_key", "GoogleMobileAds: initialize"})
        {
            assertTrue(started, logs.contains(started));
        }
        // Segment is checked through the private segmentAnalytics field of the APJThirdManager
        // singleton instead of a log line, and it must be set.
        assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getStaticField(APJThirdManager.class, "singleton"), "segmentAnalytics"));
    }

    @Test
    public void aGdprUserIsAskedForConsentBeforeInitSucceeds() throws Exception
    {
        Game game = new Game();
        APJSDK.initSDK(game.activity, APJLanguageType.EN, game.callback);
        Game.idle();
        JSONObject config = Player.config();
        // The config object from Player.config is changed before the agreement is confirmed, and
        // the consent page follows, so the flag takes effect for this run.
        config.put("isGDPRUser", true);
        Game.tap(R.id.check_license_img);
        Game.tap(R.id.check_policy_img);
        Game.tap(R.id.confirm_bt);
        // The main looper is advanced 900 ms, so work that confirm posted with a delay runs before
        // the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(Game.screen().toString(), Game.screen().contains("Personalized ads"));
        // While consent is still pending, the game has heard no init callback.
        assertTrue(game.calls.isEmpty());

        // Confirming the consent page ends init. Consent is stored as "true" under
        // google_permission, and AppsFlyer is started with both GDPR flags true.
        Game.tap(R.id.confirm_bt);
        game.await("onApjSDKInitSuccess");
        assertEquals("true", APJLocalUtil.getGlobalString("google_permission", ""));
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.contains("gdprUser=true, dataUsage=true")));
    }

    @Test
    public void aMissingConfigEndsInInitFail()
    {
        Game game = new Game();
        // The application is replaced with one whose getAssets returns the framework's system
        // assets, which lack the SDK's config file.
        APJDeviceUtil.application = new Application()
        {
            @Override
            public AssetManager getAssets()
            {
                return Resources.getSystem().getAssets();
            }
        };
        APJSDK.initSDK(game.activity, APJLanguageType.EN, game.callback);
        // The read failure reaches the game as code -1, with the config file's name in the
        // message.
        assertEquals("onApjSDKInitFail [-1, apj_sdk_config.json init fail]", game.await("onApjSDKInitFail"));
        assertTrue(!APJSDK.isInitialized());
    }
}

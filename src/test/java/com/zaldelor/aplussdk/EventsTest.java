/*
 * Robolectric tests of event reporting in the APJ SDK. The analytics classes used here expose
 * static events lists that record each call as a string, and setUp clears them. The first test
 * covers trackEvent on every platform, Segment through a recording plugin, and the one-time and
 * repeated init events. The second covers consecutive-day login streak events and the 3-second
 * guards on the VIP check and on the Segment identify. The third covers notifications and deep
 * links reaching the SDK and the analytics libraries, and a new push token reaching the game.
 */
package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.segment.analytics.kotlin.core.Analytics;
import com.segment.analytics.kotlin.core.BaseEvent;
import com.segment.analytics.kotlin.core.Settings;
import com.segment.analytics.kotlin.core.TrackEvent;
import com.segment.analytics.kotlin.core.compat.JavaAnalytics;
import com.segment.analytics.kotlin.core.platform.Plugin;
import com.singular.sdk.Singular;
import com.velvonia.apj.Game;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJEventPlatform;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.third.APJFirebaseMessagingService;
import com.zaldelor.aplussdk.base.third.APJThirdManager;

import cn.thinkingdata.analytics.TDAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EventsTest
{
    @Before
    public void setUp()
    {
        // Sends Robolectric log output to standard output so log lines show in the test run.
        ShadowLog.stream = System.out;
        // These lists are static and shared by all tests, so each test starts with them empty.
        for (List<String> list : List.of(AppsFlyerLib.events, FirebaseAnalytics.events, TDAnalytics.events, Singular.events)) list.clear();
    }

    @Test
    public void trackEventOnEachPlatformAndOneTimeEvents() throws Exception
    {
        Game game = new Game().init();
        List<String> segment = new CopyOnWriteArrayList<>();
        // Reaches the Segment client held by APJThirdManager's singleton through reflection, so a
        // recording plugin can be added to its pipeline.
        JavaAnalytics analytics = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(APJThirdManager.class, "singleton"), "segmentAnalytics");
        analytics.add(new SegmentRecorder(segment));
        // Every platform gets level_up. The extra af_purchase sent to AppsFlyer must not be
        // recorded, as checked below.
        for (APJEventPlatform platform : APJEventPlatform.values()) APJSDK.trackEvent(platform, "level_up", level());
        APJSDK.trackEvent(APJEventPlatform.AppsflyerEvent, "af_purchase", level());
        assertTrue(AppsFlyerLib.events.contains("level_up {level=3}"));
        assertFalse(AppsFlyerLib.events.stream().anyMatch(e -> e.startsWith("af_purchase")));
        // Each library records the same map in its own form: a Java map string, a Bundle string or
        // JSON.
        assertTrue(FirebaseAnalytics.events.contains("level_up Bundle[{level=3}]"));
        assertTrue(TDAnalytics.events.contains("level_up {\"level\":3}"));
        assertTrue(Singular.events.contains("level_up {\"level\":3}"));
        // Segment handles events off the test thread, so the test waits for the recorder. The
        // event must also carry gameId apj_game, which the test never passed in.
        Game.until("Segment's event", () -> !segment.isEmpty());
        assertTrue(segment.toString(), segment.get(0).startsWith("level_up {") && segment.get(0).contains("\"gameId\":\"apj_game\""));

        // sdk_first_init is sent once (1 s after init), sdk_init_success on every init.
        idleFor(1000);
        // After the looper is advanced 1000 ms, both events are sent once more by hand. The result
        // is one sdk_first_init in all but two sdk_init_success.
        APJThirdManager.sdkEvent("first_init", true);
        APJThirdManager.sdkEvent("init_success", false);
        assertEquals(1, Collections.frequency(FirebaseAnalytics.events, "sdk_first_init Bundle[{}]"));
        assertEquals(2, Collections.frequency(AppsFlyerLib.events, "sdk_init_success {}"));
        // The saved value done under sdk_first_init marks the one-time event as sent.
        assertEquals("done", APJLocalUtil.getGlobalString("sdk_first_init", ""));
    }

    @Test
    public void continueLoginStreaksAndThrottles() throws Exception
    {
        Game game = new Game();
        Game.server();
        game.init();
        long day = 24 * 3600 * 1000L;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long now = System.currentTimeMillis();
        // Saves logins from 5, 2 and 1 days ago as yyyy-MM-dd dates joined by commas, before
        // today's login.
        APJLocalUtil.saveGlobalString("continue_login_ary_key", format.format(new Date(now - 5 * day)) + ","
                + format.format(new Date(now - 2 * day)) + "," + format.format(new Date(now - day)));
        APJSDK.startLogin(game.activity);
        Game.tap(R.id.guest_img);
        game.await("onApjSDKLoginSuccess");
        // Today, yesterday and the day before make a streak of 3, so events 2 and 3 fire. The gap
        // before day 5 keeps it from reaching 4.
        assertTrue(FirebaseAnalytics.events.contains("sdk_continue_login_2 Bundle[{}]"));
        assertTrue(FirebaseAnalytics.events.contains("sdk_continue_login_3 Bundle[{}]"));
        assertFalse(FirebaseAnalytics.events.stream().anyMatch(e -> e.startsWith("sdk_continue_login_4")));
        // Running the streak again on the same day must not resend sdk_continue_login_2.
        APJThirdManager.processContinueLoginEvent();
        assertEquals(1, Collections.frequency(FirebaseAnalytics.events, "sdk_continue_login_2 Bundle[{}]"));

        // A second VIP check or Segment identify within 3 s is dropped.
        APJSDK.checkUserVIPType();
        // This second call comes within 3 s of the first, so only one answer is recorded.
        APJSDK.checkUserVIPType();
        assertEquals(1, game.calls.stream().filter(c -> c.equals("onApjSDKUserVipType [0, is_third_account]")).count());
        // Moving the last VIP time 3000 ms back lets the next call through, so a gap of at least 3
        // s counts as elapsed.
        ReflectionHelpers.setStaticField(APJThirdManager.class, "vipClickTime", System.currentTimeMillis() - 3000);
        APJSDK.checkUserVIPType();
        assertEquals(2, game.calls.stream().filter(c -> c.startsWith("onApjSDKUserVipType")).count());
        // Zeroing lastClickTime lets the first sync send the Account Linked event. The second
        // sync, moments later, must not send it again.
        ReflectionHelpers.setStaticField(APJThirdManager.class, "lastClickTime", 0L);
        APJSDK.syncRoleInfo("a1", "s1", "Server 1", "r1", "Hero", "9");
        APJSDK.syncRoleInfo("a1", "s1", "Server 1", "r1", "Hero", "10");
        assertEquals(1, ShadowLog.getLogsForTag("APJSDKLogger").stream().filter(l -> l.msg.startsWith("Segment trackEvent Name: Account Linked")).count());
    }

    @Test
    public void deepLinksAndNotifications() throws Exception
    {
        Game game = new Game();
        APJFirebaseMessagingService service = Robolectric.buildService(APJFirebaseMessagingService.class).create().get();
        // A notification stores receive under Notify_Event_Key. The init below turns it into
        // sdk_tap_notify and empties the key.
        service.onMessageReceived(new RemoteMessage(Map.of("k", "v"), new RemoteMessage.Notification("Hi", "Come back")));
        assertEquals("receive", APJLocalUtil.getGlobalString("Notify_Event_Key", ""));
        // The launch intent carries a link with deep_link_value, which init reads for both deep
        // link answers checked below.
        game.activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example.com/open?deep_link_value=reward7&_p=x")));
        game.init();
        idleFor(1000);
        assertTrue(FirebaseAnalytics.events.contains("sdk_tap_notify Bundle[{}]"));
        assertEquals("", APJLocalUtil.getGlobalString("Notify_Event_Key", ""));

        // Two fetches give a single success callback with reward7, so the value is handed out
        // once.
        APJSDK.fetchAppsflyerDeepLinkValue();
        APJSDK.fetchAppsflyerDeepLinkValue();
        assertEquals(List.of("onApjSDKFetchAppsflyerDeepLinkValueSuccess [reward7]"),
                game.calls.stream().filter(c -> c.startsWith("onApjSDKFetch")).collect(java.util.stream.Collectors.toList()));
        // The Singular deeplink is returned once in full and then as an empty string.
        assertEquals("https://links.example.com/open?deep_link_value=reward7&_p=x", APJSDK.checkSingularDeeplink());
        assertEquals("", APJSDK.checkSingularDeeplink());

        // A link and a notification tap reach the running game's activity as new intents.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(game.activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example.com/second")));
        // Idling lets the new intent be handled, and its link is then returned once like the
        // launch link.
        Game.idle();
        assertEquals("https://links.example.com/second", APJSDK.checkSingularDeeplink());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(game.activity, new Intent().putExtra("google.delivered_priority", "high"));
        service.onMessageReceived(new RemoteMessage(Map.of("k", "v"), new RemoteMessage.Notification("Hi", "Again")));
        service.onMessageReceived(new RemoteMessage(Map.of("k", "v"), null));
        service.onMessageReceived(new RemoteMessage(Map.of("af-uinstall-tracking", "1"), new RemoteMessage.Notification("", "")));
        // Together with the event from init, the new intent and the three messages above must
        // leave exactly three sdk_tap_notify events.
        assertEquals(3, Collections.frequency(FirebaseAnalytics.events, "sdk_tap_notify Bundle[{}]"));

        // A new push token must reach the game, be saved locally, and be passed to AppsFlyer as
        // the uninstall token and to Singular as the FCM token.
        service.onNewToken("token-1");
        assertTrue(game.calls.contains("onApjSDKReceiveNotifyToken [token-1]"));
        assertEquals("token-1", APJLocalUtil.getGlobalString("FMC_Notify_Token_Key", ""));
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.equals("updateServerUninstallToken token-1")));
        assertTrue(ShadowLog.getLogsForTag("Singular").stream().anyMatch(l -> l.msg.equals("setFCMDeviceToken token-1")));
    }

    private static Map<String, Object> level()
    {
        // Builds a new mutable map holding level 3 on each call; its rendering in each library's
        // format is what the assertions compare.
        Map<String, Object> map = new HashMap<>();
        map.put("level", 3);
        return map;
    }

    private static void idleFor(long millis)
    {
        // Runs main-looper tasks due within the given time, then sleeps 10 ms so work on other
        // threads can catch up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /** Keeps the track events Segment's pipeline hands its plugins, as "name properties". */
    private static class SegmentRecorder implements Plugin
    {
        /**
         * The test reads this list while Segment adds to it from another thread; the test passes a
         * CopyOnWriteArrayList for that reason.
         */
        private final List<String> events;
        private Analytics analytics;

        SegmentRecorder(List<String> events)
        {
            this.events = events;
        }

        /**
         * A Before plugin runs at the start of Segment's pipeline, so it sees each event before
         * later plugins handle it.
         */
        @Override public Type getType() { return Type.Before; }
        @Override public Analytics getAnalytics() { return analytics; }
        @Override public void setAnalytics(Analytics analytics) { this.analytics = analytics; }
        @Override public void setup(Analytics analytics) { this.analytics = analytics; }
        @Override public void update(Settings settings, UpdateType type) { }
        @Override public void shutdown() { }

        @Override
        public BaseEvent execute(BaseEvent event)
        {
            // Only track events are kept, as the name and the properties JSON. Returning the event
            // unchanged lets the pipeline go on.
            if (event instanceof TrackEvent) events.add(((TrackEvent) event).getEvent() + " " + ((TrackEvent) event).getProperties());
            return event;
        }
    }
}

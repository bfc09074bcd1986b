/*
 * Sets up the analytics, attribution, push, support and sharing libraries the SDK relies on, and
 * gives the rest of the SDK one static entry point for events, deep links, sharing and
 * login-streak tracking. init must run first with a live activity. It reads the server-provided
 * APJInitParam, starts each library whose key is present, and stores the Segment and Firebase
 * clients on a lazily built singleton that the tracking methods read later. State passes between
 * methods through global local-storage keys: stored tokens, deep-link values, role info, send-once
 * markers and a pending notification flag. Through those keys a value captured in one callback is
 * picked up by a later call. Share results and notification taps come back to the game through
 * APJHttp.getSdkCallback(), so the host must forward onActivityResult here.
 */
package com.zaldelor.aplussdk.base.third;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDConfig;

import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJAlphaUtil;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJEventPlatform;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.ui.APJToastDialog;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.segment.analytics.kotlin.android.AndroidAnalyticsKt;
import com.segment.analytics.kotlin.core.Analytics;
import com.segment.analytics.kotlin.core.compat.JavaAnalytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkHandler;
import com.singular.sdk.SingularLinkParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.LoginConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;

public class APJThirdManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile APJThirdManager singleton;
    /**
     * Set only by initSegment; Segment tracking and identify return without sending while it is
     * null.
     */
    private JavaAnalytics segmentAnalytics;
    /**
     * Assigned in init before the first Firebase event; firebaseTrackEvent logs an error instead
     * of sending until then.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger fb_logger;
    /**
     * Created together with fbShareDialog in initFacebook. onActivityResult forwards activity
     * results to it so the share dialog can report success, cancel or error.
     */
    private static CallbackManager fbCallbackManager;
    private static ShareDialog fbShareDialog;
    /**
     * Request code for the native share chooser; onActivityResult matches it to report
     * NativeShareFinish.
     */
    private static final int NativeShareCode = 95273;
    private static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    /**
     * Time in milliseconds of the last accepted segmentIdentifyAndLinked call, used for its
     * 3-second throttle; 0 lets the first call through.
     */
    private static long lastClickTime = 0;
    /**
     * Same 3-second throttle for checkUserVIPType, kept separate so the two throttles do not block
     * each other.
     */
    private static long vipClickTime = 0;
    /**
     * Set only at the very end of a successful init, so a repeat init call after that returns at
     * once.
     */
    private static boolean isInited = false;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * from both creating one.
     */
    private static APJThirdManager getInstance() {
        if (singleton == null) {
            synchronized (APJThirdManager.class) {
                if (singleton == null) {
                    singleton = new APJThirdManager();
                }
            }
        }
        return singleton;
    }

    /**
     * The order matters. Firebase Analytics is assigned before fire_init_success is logged, the
     * application is stored before the lifecycle listener is registered, and the startup sdk
     * events are delayed by one second.
     */
    public static void init(Activity activity) {
        if (activity == null) {
            APJDeviceUtil.print("Error: APJThirdManager init fail, activity is null!");
            return;
        }
        if (isInited) {
            return;
        }
        // Every init step below dereferences this parameter object, so init assumes the SDK
        // parameters have already been fetched.
        APJInitParam apjInitParam = APJHttp.getSdkParam();
        APJThirdManager instance = getInstance();
        //监听通知
        requestNotifyPermission();
        instance.mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // The FCM token arrives asynchronously; on success it goes through
        // processFCMTokenCallback, which stores it and forwards it to the other libraries.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                if (task.getException() != null) {
                    APJDeviceUtil.print("FirebaseMessaging.getToken() fail: " + task.getException().getMessage());
                }
            } else {
                processFCMTokenCallback(task.getResult());
            }
        });

        /** APJ统一事件，初始化成功！**/
        firebaseTrackEvent("fire_init_success", null);

        /** ThinkingData **/
        initThinkingData(activity, apjInitParam);

        /** Facebook **/
        initFacebook(activity, apjInitParam);

        // AIHelp, like ThinkingData and Facebook, returns early inside its own initializer when
        // its app id is empty.
        initAIHelp(activity, apjInitParam);

        // AppsFlyer is started here only for users not flagged as GDPR users, so within init
        // initAppsFlyer always takes its non-GDPR consent branch.
        if(!apjInitParam.isGDPRUser()){
            initAppsFlyer(activity);
        }

        initSegment(apjInitParam);

        initSingular(apjInitParam);

        //延迟执行
        APJDeviceUtil.delay(1000,()->{
            //发送首次开启游戏事件
            sdkEvent("first_init",true);

            //发送每次开启游戏事件
            sdkEvent("init_success",false);

            //获取是否从通知进入过游戏
            String notifyEvent = APJLocalUtil.getGlobalString("Notify_Event_Key", "");
            // A flag stored by processNotifyEvent before init succeeded is cleared first and then
            // replayed as sdk_tap_notify, so it is sent at most once per stored flag.
            if (!APJStringUtil.isEmpty(notifyEvent)) {
                APJLocalUtil.saveGlobalString("Notify_Event_Key", "");
                sdkEvent("tap_notify",false);
            }

        });

        // addActivityListener needs the application object, so it is taken from the activity when
        // APJDeviceUtil has none yet.
        if (APJDeviceUtil.getApplication() == null) {
            APJDeviceUtil.application = activity.getApplication();
        }

        addActivityListener();

        // The ad manager is started only when the server parameters enable Google ads.
        if(apjInitParam.isEnableGoogleAd()){
            APJAdManager.init(activity);
        }

        APJDeviceUtil.requestIpAddress();

        isInited = true;

    }

    /**
     * Keeps APJDeviceUtil.currentActivity pointing at the resumed activity and clears it on pause.
     * Code that reads it while no activity is in the foreground sees null.
     */
    private static void addActivityListener() {
        try {
            Application application = APJDeviceUtil.getApplication();
            if (application == null) {
                return;
            }
         // Registered once per init; the isInited guard in init keeps repeated init calls from
         // adding a second listener.
         application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // The activity that most recently resumed becomes the target for dialogs,
                    // sharing and library calls made through APJDeviceUtil.getActivity().
                    APJDeviceUtil.currentActivity = activity;

                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Cleared on every pause, including the brief pause when switching between two
                    // SDK activities, until the next onActivityResumed sets it again.
                    APJDeviceUtil.currentActivity = null;
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tells the game that init succeeded, then applies the Singular data-sharing consent. A GDPR
     * user is opted in only when google_permission is stored as "true", and otherwise has data
     * sharing limited. A non-GDPR user is always unlimited and opted in.
     */
    public static void processInitSuccessCallback() {
        if (APJHttp.getSdkCallback() != null) {
            APJHttp.getSdkCallback().onApjSDKInitSuccess();
        }
        if(APJInitParam.hasSingular()){
            if (APJHttp.getSdkParam().isGDPRUser()) {
                // Any stored value other than the exact string "true", including a missing key,
                // counts as no consent.
                boolean googleAdPermission = "true".equals(APJLocalUtil.getGlobalString("google_permission", ""));
                // 用户不同意授权则 true
                Singular.limitDataSharing(!googleAdPermission);
                // 用户同意授权则调用 Singular trackingOptIn API
                if (googleAdPermission) {
                    Singular.trackingOptIn();
                }
            } else {
                // 非 GDPR 用户
                Singular.limitDataSharing(false);
                Singular.trackingOptIn();
            }
        }
    }

    /**
     * Empty tokens are ignored. The token is saved under FMC_Notify_Token_Key, where
     * updateAIHelpUser later reads it. It is forwarded to the game, AppsFlyer and Singular only
     * when a game callback is registered.
     */
    public static void processFCMTokenCallback(String token) {
        if (!APJStringUtil.isEmpty(token)) {
            APJDeviceUtil.print("FirebaseMessaging processFCMTokenCallback: " + token);
            APJLocalUtil.saveGlobalString("FMC_Notify_Token_Key", token);
            if (APJHttp.getSdkCallback() != null) {
                // Posted to the main thread because the token listener may run elsewhere and the
                // game callback is expected on the UI thread.
                APJDeviceUtil.mainThread(()->APJHttp.getSdkCallback().onApjSDKReceiveNotifyToken(token));
                AppsFlyerLib.getInstance().updateServerUninstallToken(APJDeviceUtil.getActivity().getApplicationContext(), token);
                if(APJInitParam.hasSingular()){
                    Singular.setFCMDeviceToken(token);
                }
            }
        }
    }

    /**
     * Re-runs Singular init only when the current activity's intent carries a data URI, so the
     * link handler set in initSingular sees the newly delivered link. Intents without data, or no
     * current activity, leave Singular untouched.
     */
    public static void checkNewIntent() {
        try {
            Activity activity = APJDeviceUtil.getActivity();
            if (activity == null) {
                return;
            }

            Intent intent = activity.getIntent();

            if (intent == null) {
                return;
            }

            if (intent.getData() == null) {
                return;
            }

            initSingular(APJHttp.getSdkParam());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Singular config from the key and secret, with the install id from getPID() as the
     * custom user id. It uses the current activity's intent as the link source. Each call creates
     * a fresh config and calls Singular.init again, which is how checkNewIntent passes a new link
     * in.
     */
    public static void initSingular(APJInitParam apjInitParam) {
        if (apjInitParam != null && APJInitParam.hasSingular()) {

            SingularConfig singularConfig = new SingularConfig(apjInitParam.getSingularKey(), apjInitParam.getSingularSecret());

            singularConfig.withCustomUserId(APJDeviceUtil.getPID());

            // Verbose Singular logging is on for debug APKs and for any non-release parameter set.
            if (APJDeviceUtil.isApkInDebug() || !apjInitParam.isRelease()) {
                singularConfig.withLoggingEnabled(); // 开启DebugLogging
            }

            singularConfig.withSingularLink(APJDeviceUtil.getActivity().getIntent(), new SingularLinkHandler() {
                @Override
                public void onResolved(SingularLinkParams slp) {
                    String deeplink = slp.getDeeplink(); // gets the destination URL or deep link
                    String passthrough = slp.getPassthrough(); // 透传参数
                    boolean isDeferred = slp.isDeferred();

                    // 获取到深度链接数据，这里直接把它给存起来
                    APJLocalUtil.saveGlobalString("Singular_deeplink_key", deeplink);

                    APJDeviceUtil.print("Singular withSingularLink deeplink:" + deeplink + " passthrough:" + passthrough + " isDeferred:" + isDeferred);
                }
            });

            /** 开启esp链接跳转 **/
            List<String> espDomains = apjInitParam.getSingularEspDomains();
            // ESP domains are set only when the server supplied a list; otherwise the config keeps
            // its default.
            if (espDomains != null) {
                singularConfig.espDomains = espDomains;
            }

            Singular.init(APJDeviceUtil.getActivity().getApplicationContext(),singularConfig);
        }
    }

    /**
     * Creates the Segment client only when a write key is configured; without it segmentAnalytics
     * stays null and every Segment call is a silent no-op.
     */
    private static void initSegment(APJInitParam apjInitParam) {
        if (apjInitParam == null || APJStringUtil.isEmpty(apjInitParam.getSegmentKey())) {
            return;
        }
        Analytics analytics = AndroidAnalyticsKt.Analytics(
                apjInitParam.getSegmentKey(),
                APJDeviceUtil.getActivity().getApplicationContext(),
                configuration -> {
                    // Events are flushed once 3 are queued or when the 30-unit flush interval
                    // passes, whichever comes first.
                    configuration.setFlushAt(3);
                    configuration.setFlushInterval(30);
                    configuration.setCollectDeviceId(true);
                    // Lifecycle events are switched off, so Segment receives only the explicit
                    // track and identify calls made here.
                    configuration.setTrackApplicationLifecycleEvents(false);
                    configuration.setTrackDeepLinks(true);
                    return Unit.INSTANCE;
                }
        );

        getInstance().segmentAnalytics = new JavaAnalytics(analytics);
    }

    /**
     * Adds eventSource, gameId, gameName and country to a non-null map in place, so the caller's
     * map is changed. A null map is sent as an empty map without these common fields.
     */
    private static void segmentTrackEvent(String eventName, Map<String, Object> map) {
        if (getInstance().segmentAnalytics != null) {

            if (map != null) {
                APJInitParam apjInitParam = APJHttp.getSdkParam();
                if (apjInitParam != null) {
                    map.put("eventSource", apjInitParam.getSegmentEventSource());
                    map.put("gameId", apjInitParam.getSegmentEventGameId());
                    map.put("gameName", apjInitParam.getSegmentEventGameName());
                    map.put("country", APJDeviceUtil.getCountryCode());
                }
            }

            getInstance().segmentAnalytics.track(eventName, map == null ? new HashMap<>() : map);

            APJDeviceUtil.print("Segment trackEvent Name: " + eventName + " value:" + APJStringUtil.jsonFromMap(map));
        }
    }

    /**
     * Sends the event as a JSON object only when Singular is configured; a null map becomes empty
     * JSON.
     */
    private static void singularEvent(String eventName, Map<String, Object> map) {
        if (APJInitParam.hasSingular()) {
            Singular.eventJSON(eventName, APJStringUtil.JSONObjectFromMap(map == null ? new HashMap<>() : map));
            APJDeviceUtil.print("Singular trackEvent Name: " + eventName + " value:" + APJStringUtil.jsonFromMap(map));
        }
    }


    /**
     * segment identify 并发送绑定事件，3秒内重复调用会被忽略
     * @param type  type
     */
    public static void segmentIdentifyAndLinked(APJLoginType type) {

        // Throttle example: accepted at time T, a call at T+2500 ms returns early, and a call at
        // T+3000 ms runs and moves lastClickTime forward.
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < 3000) {
            return;
        }
        lastClickTime = curClickTime;

        // Identify runs before the Account Linked event so the event is attributed to the
        // identified user.
        segmentIdentify();

        segmentBindEventType(type);

    }

    /**
     * Builds the Account Linked event from the server parameters, stored role info and the current
     * user, with the login type name lowercased. Any exception, such as a missing parameter
     * object, is caught and printed, and no event is sent.
     */
    private static void segmentBindEventType(APJLoginType type) {
        try {
            APJInitParam apjInitParam = APJHttp.getSdkParam();
            Map<String, Object> trackEventMap = new HashMap<>();
            trackEventMap.put("eventSource", apjInitParam.getSegmentEventSource());
            trackEventMap.put("gameId", apjInitParam.getSegmentEventGameId());
            trackEventMap.put("gameName", apjInitParam.getSegmentEventGameName());
            trackEventMap.put("playerId", getRoleInfo("gRoleId"));
            trackEventMap.put("country", APJDeviceUtil.getCountryCode());
            trackEventMap.put("accountId", APJUserModel.userId());
            trackEventMap.put("accountType", type.getName().toLowerCase());
            // The payment platform is always sent as the fixed value "google".
            trackEventMap.put("paymentPlatform", "google");

            // Goes through segmentTrackEvent, which adds the common fields again and sends nothing
            // if Segment was never initialized.
            segmentTrackEvent("Account Linked", trackEventMap);
            APJDeviceUtil.print("Account Linked 埋点触发");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one field from the role JSON stored under sync_role_info_key. It returns "" when
     * nothing is stored, when the key is absent (optString's default) or when the stored text
     * fails to parse.
     */
    public static String getRoleInfo(String key) {
        try {
            String roleDic = APJLocalUtil.getGlobalString("sync_role_info_key", "");
            if (!APJStringUtil.isEmpty(roleDic)) {
                JSONObject roleInfo = new JSONObject(roleDic);
                return roleInfo.optString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     *  有CR用户ID时以其identify，否则匿名identify
     */
    private static void segmentIdentify() {
        APJInitParam apjInitParam = APJHttp.getSdkParam();
        if (apjInitParam == null) {
            return;
        }

        // No identify is attempted before initSegment has created the client.
        if (getInstance().segmentAnalytics == null) {
            return;
        }

        String source = apjInitParam.getSegmentEventSource();
        String sdkUserId = APJUserModel.userId();
        // A stored CR user id switches identify from anonymous to user-keyed.
        String crUserId = APJLocalUtil.getGlobalString("cr_etp_user_id_key", "");
        String playerId = getRoleInfo("gRoleId");
        String userName = getRoleInfo("gRoleName");

        Map<String, Object> trackProperties = new HashMap<>();
        trackProperties.put("eventSource", source);
        trackProperties.put("playerId", playerId);
        trackProperties.put("userName", userName);
        trackProperties.put("accountId", sdkUserId);

        // With no CR id the traits go to an anonymous identify; otherwise the same traits are
        // attached to crUserId as the user id.
        if (APJStringUtil.isEmpty(crUserId)) {
            getInstance().segmentAnalytics.identify(trackProperties);
        } else {
            getInstance().segmentAnalytics.identify(crUserId, trackProperties);
        }
        APJDeviceUtil.print(String.format("Segment Identify 埋点触发！: sdkUserId=%s, crUserId=%s, eventSource=%s ", sdkUserId, crUserId, source));
    }

    //region ThinkingData
    private static void initThinkingData(Activity activity, APJInitParam apjInitParam) {
        // Skipped when no ThinkingData app id is configured. Any exception during setup is printed
        // and does not stop the rest of init.
        try {
            if (APJStringUtil.isEmpty(apjInitParam.getThinkingDataAppId())) {
                return;
            }
            TDConfig config = TDConfig.getInstance(activity, apjInitParam.getThinkingDataAppId(), apjInitParam.getThinkingDataServerUrl());
            // Non-release parameter sets enable the library log and DEBUG mode.
            if (!apjInitParam.isRelease()) {
                TDAnalytics.enableLog(true);
                config.setMode(TDConfig.TDMode.DEBUG);
            }

            TDAnalytics.init(config);
            // The distinct id is the same getPID() value used as Singular's custom user id and
            // AppsFlyer's ta_distinct_id.
            TDAnalytics.setDistinctId(APJDeviceUtil.getPID());
            TDAnalytics.enableThirdPartySharing(1);
            TDAnalytics.enableAutoTrack(49);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region AIHelp
    private static void initAIHelp(Activity activity, APJInitParam apjInitParam) {
        // Without an AIHelp app id nothing is initialized, and updateAIHelpUser and the language
        // update in openAIHelp check the same id before acting.
        if (APJStringUtil.isEmpty(apjInitParam.getAiHelpAppId())) {
            return;
        }


        // Library logging follows only whether the APK is debuggable, not the release flag in the
        // parameters.
        AIHelpSupport.enableLogging(APJDeviceUtil.isApkInDebug());

        /**
         * Initialize the SDK
         * param: context | app domain | AIHelp app id | language type
         */
        AIHelpSupport.initialize(activity,
                apjInitParam.getAiHelpAppDomain(),
                apjInitParam.getAiHelpAppId(),
                APJLanguageUtil.currentLanguageType().getValue());

        // The initialization listener only logs the event data; nothing here waits on it.
        AIHelpSupport.registerAsyncEventListener(EventType.INITIALIZATION, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String eventData, Acknowledgment acknowledgment) {
                APJDeviceUtil.print("AIHelp Log:" + eventData);
            }
        });

        APJDeviceUtil.print("initAIHelp 进入初始化了！\ngetAiHelpAppId:"+apjInitParam.getAiHelpAppId() +" \n activity: "+activity.toString() + " \n getAiHelpAppDomain: "+ apjInitParam.getAiHelpAppDomain() + " \n currentLanguageType: "+APJLanguageUtil.currentLanguageType().getValue());

    }

    /**
     * Logs the player into AIHelp with sdkOpenId as the user id. Role, server, level and device
     * ids are attached as JSON custom data. Does nothing when no AIHelp app id is configured, and
     * catches any JSON or library exception.
     */
    public static void updateAIHelpUser(String gRoleId,String gRoleName,String gServerId,String gServerName,String gAccountId,String gLevel,String sdkOpenId) {
        try {
            APJInitParam apjInitParam = APJHttp.getSdkParam();
            if (!APJStringUtil.isEmpty(apjInitParam.getAiHelpAppId())) {
                JSONObject customData = new JSONObject();

                customData.put("gameRoleId", gRoleId);
                customData.put("gameAccountId", gAccountId);
                customData.put("gameRoleName", gRoleName);
                customData.put("gameServerId", gServerId);
                customData.put("gameServerName", gServerName);
                customData.put("gameLevel", gLevel);
                customData.put("sdkOpenId", sdkOpenId);
                customData.put("sdkVersion", "4.0.6");
                customData.put("sdkDeviceId", APJDeviceUtil.getDID());
                customData.put("sdkInstallId", APJDeviceUtil.getPID());
                customData.put("sdk_bundle_id", APJDeviceUtil.getApplicationId());

                // Only the role name and server id go into dedicated user fields; everything else
                // travels in the custom data string.
                UserConfig.Builder userConfig = new UserConfig.Builder()
                        .setUserName(gRoleName)
                        .setServerId(gServerId)
                        .setCustomData(customData.toString());

                // Set the user info, which will be saved and applied for all the chats.
                AIHelpSupport.login(new LoginConfig.Builder()
                        .setUserId(sdkOpenId)                  // The ID of your user; This ID must be unique and consistent.
                        .setUserConfig(userConfig.build())      // User config defined above
                        .build());

                // Reuses the token saved by processFCMTokenCallback. It is skipped until one has
                // arrived.
                String token = APJLocalUtil.getGlobalString("FMC_Notify_Token_Key", "");
                if (!APJStringUtil.isEmpty(token)) {
                    // Set the push token and platform for the user
                    AIHelpSupport.setPushTokenAndPlatform(token, PushPlatform.FIREBASE);
                }

                APJDeviceUtil.print("updateAIHelpUer json: " + customData.toString());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the user into AIHelp from the stored role info when it exists; otherwise it marks the
     * user as not logged in through custom data. It then opens the support view on the main thread
     * after a 500 ms delay.
     */
    public static void openAIHelp(String entranceId, String welcomeMessage) {
        try {

            String roleInfo = APJLocalUtil.getGlobalString("sync_role_info_key","");
            if (!APJStringUtil.isEmpty(roleInfo)) {
                JSONObject jsonObject = new JSONObject(roleInfo);
               // The stored sdkUserId field becomes the sdkOpenId, and so the AIHelp user id.
               updateAIHelpUser(jsonObject.optString("gRoleId"),
                        jsonObject.optString("gRoleName"),
                        jsonObject.optString("gServerId"),
                        jsonObject.optString("gServerName"),
                        jsonObject.optString("gAccountId"),
                        jsonObject.optString("gLevel"),
                        jsonObject.optString("sdkUserId"));
            } else {
                JSONObject customData = new JSONObject();
                customData.put("sdk_device_id", APJDeviceUtil.getDID());
                customData.put("sdk_install_id", APJDeviceUtil.getPID());
                // The flag is the string "true", not a boolean, so AIHelp sees it as text in the
                // custom data.
                customData.put("sdk_not_login", "true");
                customData.put("sdk_version", "4.0.6");
                customData.put("sdk_bundle_id", APJDeviceUtil.getApplicationId());
                UserConfig.Builder userConfig = new UserConfig.Builder()
                        .setCustomData(customData.toString());
                AIHelpSupport.updateUserInfo(userConfig.build());
            }

            APJDeviceUtil.mainThread(()-> {
                APJInitParam apjInitParam = APJHttp.getSdkParam();
                // The system language replaces the init-time SDK language only when the parameters
                // ask for it and AIHelp is configured.
                if(apjInitParam != null && apjInitParam.isAiHelpUseSystemLanguage() && !APJStringUtil.isEmpty(apjInitParam.getAiHelpAppId())) {
                    String lang = APJLanguageUtil.getSystemLanguage().getValue();
                    AIHelpSupport.updateSDKLanguage(lang);
                    APJDeviceUtil.print("设置 AIHelp语言："+lang);
                }

                // Set a customized entrance ID to distinct different entries
                ApiConfig apiConfig = new ApiConfig.Builder()
                        .setEntranceId(entranceId)
                        .setWelcomeMessage(welcomeMessage)
                        .build();

                // The short delay lets the user and language updates above be applied before the
                // view opens.
                APJDeviceUtil.delay(500,()-> AIHelpSupport.show(apiConfig));
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Facebook
    private static void initFacebook(Activity activity, APJInitParam apjInitParam) {
        // Facebook setup is skipped entirely when no app id is configured. In that case
        // fbShareDialog and fbCallbackManager stay null, and the share methods return early
        // because they check the same id.
        if (!APJStringUtil.isEmpty(apjInitParam.getFacebookAppId())) {
            if (!FacebookSdk.isInitialized()) {
                // Auto-init is turned off and the app id and client token are set before
                // sdkInitialize, so the SDK starts with the server-provided credentials rather
                // than manifest values.
                FacebookSdk.setAutoInitEnabled(false);
                FacebookSdk.setApplicationId(apjInitParam.getFacebookAppId());
                FacebookSdk.setClientToken(apjInitParam.getFacebookClientToken());

                FacebookSdk.sdkInitialize(activity);
                FacebookSdk.fullyInitialize();
                // Automatic app-event logging is off, so only events sent explicitly through
                // fb_logger reach Facebook.
                FacebookSdk.setAutoLogAppEventsEnabled(false);
                FacebookSdk.setAdvertiserIDCollectionEnabled(true);
                getInstance().fb_logger = AppEventsLogger.newLogger(activity);
            }

            // The dialog and callback manager are created once and stay bound to the activity that
            // was current at that moment.
            if (fbShareDialog == null) {
                fbShareDialog = new ShareDialog(APJDeviceUtil.getActivity());
                fbCallbackManager = CallbackManager.Factory.create();

                fbShareDialog.registerCallback(fbCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        APJDeviceUtil.print("facebook share success: " + result.toString());
                        // Each outcome is mapped to an APJShareResult and passed to the game
                        // callback; an error also shows a localized toast.
                        APJHttp.getSdkCallback().onApjSDKShareResult(APJShareResult.ShareSuccess);
                    }

                    @Override
                    public void onCancel() {
                        APJDeviceUtil.print("facebook share cancel.");
                        APJHttp.getSdkCallback().onApjSDKShareResult(APJShareResult.ShareCancel);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        APJDeviceUtil.print("facebook share error: " + error);
                        APJToastDialog.showToast(APJLanguageUtil.getString("facebook_share_fail"));
                        APJHttp.getSdkCallback().onApjSDKShareResult(APJShareResult.ShareFail);
                    }
                });
            }

        }
    }

    /**
     * The host must forward its activity results here. Facebook needs them to finish a share, and
     * the native chooser result arrives under NativeShareCode.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (fbCallbackManager != null) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            APJDeviceUtil.print("APJSDK onActivityResult: fbCallbackManager 空!");
        }

        // The native share is reported as finished whatever resultCode came back, because only the
        // request code is checked.
        if (requestCode == NativeShareCode) {
            if (APJHttp.getSdkCallback() != null) {
                APJHttp.getSdkCallback().onApjSDKShareResult(APJShareResult.NativeShareFinish);
            }
        }

    }

    /**
     * Chooses the share form from the string. An "http" prefix (which also matches https) with an
     * image suffix is downloaded and shared as a photo, and any other "http" string is shared as a
     * link. Anything else is read as a local file after the storage permission request.
     */
    public static void shareFacebookPathOrUrl(String pathOrUrl) {
        if (APJHttp.getSdkParam() != null && !APJStringUtil.isEmpty(APJHttp.getSdkParam().getFacebookAppId())) {
            if (APJStringUtil.isEmpty(pathOrUrl)) {
                APJDeviceUtil.print("shareFacebookPathOrUrl() path is empty!");
                return;
            }

            APJDeviceUtil.print("shareFacebookPathOrUrl() path: " + pathOrUrl);

            if (pathOrUrl.startsWith("http")) {
                /** 网络 **/
                if (isImagePath(pathOrUrl)) {
                    // Downloading runs on a background thread; a failure reports ShareFail back on
                    // the main thread.
                    APJDeviceUtil.subThread(()->{
                        try {
                            Bitmap bitmap = decodeAndClose(new URL(pathOrUrl).openConnection().getInputStream());
                            SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                            fbShareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                        } catch (IOException e) {
                            e.printStackTrace();
                            APJDeviceUtil.mainThread(() -> APJHttp.getSdkCallback().onApjSDKShareResult(APJShareResult.ShareFail));
                        }
                    });

                } else {
                    // Link shares need no download, so they are shown directly on the calling
                    // thread.
                    ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(pathOrUrl)).build();
                    fbShareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                }

            } else {
                /** 本地路径 **/
                APJAlphaUtil.requestStoragePermission(()->{
                    try {
                        File file = new File(pathOrUrl);
                        // The local file is opened through the content resolver with a file URI
                        // and decoded into a bitmap for a photo share.
                        Uri uri = Uri.fromFile(file);
                        Bitmap bitmap = decodeAndClose(APJDeviceUtil.getActivity().getContentResolver().openInputStream(uri));
                        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                        fbShareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                    } catch (Exception e) {
                        e.printStackTrace();
                        APJDeviceUtil.mainThread(() -> APJHttp.getSdkCallback().onApjSDKShareResult(APJShareResult.ShareFail));
                    }
                });

            }
        }

    }

    /**
     * Accepts 1 to 6 entries, each of which must end in png, jpg or jpeg. A null or empty list, 7
     * or more entries, or one bad suffix returns before any permission request or download.
     */
    public static void shareFacebookImageList(List<String> imageList) {
        if (APJHttp.getSdkParam() != null && !APJStringUtil.isEmpty(APJHttp.getSdkParam().getFacebookAppId())) {
            if (imageList == null || imageList.size() == 0) {
                APJDeviceUtil.print("shareFacebookImageList() imageList is empty!");
                return;
            }

            if (imageList.size() > 6) {
                APJDeviceUtil.print("shareFacebookImageList() error: imageList size maxNum is 6!");
                return;
            }

            for (String path : imageList) {
                if (!isImagePath(path)) {
                    APJDeviceUtil.print("shareFacebookImageList() error: imageList is not image path/url.");
                    return;
                }
            }

            APJDeviceUtil.print("shareFacebookImageList() imageList: " + imageList.toString());


            APJAlphaUtil.requestStoragePermission(()->{
                APJDeviceUtil.subThread(()->{
                    // Any single image that fails to load aborts the whole share. Nothing partial
                    // is shown, and the game hears ShareFail.
                    try {
                        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
                        // Entries are handled in list order, so photos are added to the share in
                        // the same order.
                        for (String pathOrUrl : imageList) {
                            if (pathOrUrl.startsWith("http")) {
                                /** 网络 **/
                                Bitmap bitmap = decodeAndClose(new URL(pathOrUrl).openConnection().getInputStream());
                                builder.addPhoto(new SharePhoto.Builder().setBitmap(bitmap).build());
                            } else {
                                /** 本地路径 **/
                                File file = new File(pathOrUrl);
                                Uri uri = Uri.fromFile(file);
                                Bitmap bitmap = decodeAndClose(APJDeviceUtil.getActivity().getContentResolver().openInputStream(uri));
                                builder.addPhoto(new SharePhoto.Builder().setBitmap(bitmap).build());
                            }
                        }
                        fbShareDialog.show(builder.build(), ShareDialog.Mode.AUTOMATIC);
                    } catch (Exception e) {
                        e.printStackTrace();
                        APJDeviceUtil.mainThread(() -> APJHttp.getSdkCallback().onApjSDKShareResult(APJShareResult.ShareFail));
                    }
                });

            });

        }
    }

    /** Decodes the stream into a bitmap and closes it, also when decoding throws. */
    private static Bitmap decodeAndClose(InputStream in) throws IOException {
        // Uses Java 9 try-with-resources on the existing parameter, so the stream is closed
        // whether decodeStream returns or throws.
        try (in) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Same 1-to-6 image validation as the Facebook list share, but the images are handed to the
     * system share sheet. This needs a current activity and does not check for a Facebook app id.
     */
    public static void shareNativeList(List<String> imageList) {
        if (imageList == null || imageList.size() == 0) {
            APJDeviceUtil.print("shareNativeList() imageList is empty!");
            return;
        }

        if (imageList.size() > 6) {
            APJDeviceUtil.print("shareNativeList() error: imageList size maxNum is 6!");
            return;
        }

        for (String path : imageList) {
            if (!isImagePath(path)) {
                APJDeviceUtil.print("shareNativeList() error: imageList is not image path/url.");
                return;
            }
        }

        Activity activity = APJDeviceUtil.getActivity();
        if (activity == null) {
            return;
        }

        APJDeviceUtil.print("shareNativeList() imageList: " + imageList.toString());

        APJAlphaUtil.requestStoragePermission(()->{
            APJDeviceUtil.subThread(()-> {
                try {
                    // Installs a VM policy built with no detections, which switches off StrictMode
                    // VM checks for the whole process from this point on.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    ArrayList<Uri> uris = new ArrayList<>();

                    for (String pathOrUrl : imageList) {
                        if (pathOrUrl.startsWith("http")) {
                            /** 网络 **/
                            Bitmap bitmap = decodeAndClose(new URL(pathOrUrl).openConnection().getInputStream());

                            // Downloaded images are saved into the shared image MediaStore to get
                            // a content URI that other apps can read.
                            String picPath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "", null);
                            uris.add(Uri.parse(picPath));
                        } else {
                            /** 本地路径 **/
                            uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(pathOrUrl)));
                        }
                    }

                    Intent intent = new Intent();
                    // Because the list was validated as non-empty, there is at least one URI:
                    // exactly one uses ACTION_SEND, and two to six use ACTION_SEND_MULTIPLE.
                    if (uris.size() == 1) {
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                    } else if (uris.size() > 1) {
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    }

                    intent.setType("image/*");
                    // Started for a result with NativeShareCode so onActivityResult can report
                    // NativeShareFinish when the chooser returns.
                    activity.startActivityForResult(Intent.createChooser(intent, ""), NativeShareCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    APJDeviceUtil.mainThread(() -> APJHttp.getSdkCallback().onApjSDKShareResult(APJShareResult.ShareFail));
                }
            });
        });

    }

    /**
     * Takes the text after the last dot as the suffix. For example "a/b.PNG" gives "PNG" and
     * passes case-insensitively, "photo" with no dot yields "photo" and fails, and "x.png?v=1"
     * yields "png?v=1" and fails.
     */
    private static boolean isImagePath(String path) {
        String[] split = path.trim().split("\\.");
        if (split.length > 0) {
            String suffix = split[split.length - 1];//.png | png
            if ("png".equalsIgnoreCase(suffix) || "jpg".equalsIgnoreCase(suffix) || "jpeg".equalsIgnoreCase(suffix)) {
                return true;
            }
        }
        return false;
    }

    //endregion

    //region Appsflyers

    public static void initAppsFlyer(Activity activity) {
        // Reads the parameters itself, so this public method can be called outside init; it
        // returns when no AppsFlyer key is configured.
        APJInitParam apjInitParam = APJHttp.getSdkParam();
        if (APJStringUtil.isEmpty(apjInitParam.getAppsflyerKey())) {
            return;
        }
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        // Enable debug and minimize the time between sessions to 0 in debug mode
        if (APJDeviceUtil.isApkInDebug() || !apjInitParam.isRelease()) {
            appsFlyer.setDebugLog(true);
            appsFlyer.setMinTimeBetweenSessions(0);
        }

        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                APJDeviceUtil.print("AppsFlyerLib onConversionDataSuccess: " + conversionData.toString());
                String afStatus = Objects.requireNonNull(conversionData.get("af_status")).toString();
                String firstLaunch = Objects.requireNonNull(conversionData.get("is_first_launch")).toString();

                if ("true".equals(firstLaunch)) {
                    Boolean isDeferred = false;
                    String deep_link_value = "";
                    String media_source = "";
                    if (conversionData.containsKey("deep_link_value")) {
                        deep_link_value = (String) conversionData.get("deep_link_value");
                    }

                    if (conversionData.containsKey("media_source")) {
                        media_source = (String) conversionData.get("media_source");
                    } else {
                        media_source = "Organic";
                    }

                    /**
                     * 是否为延迟深度链接安装
                     */
                    if (conversionData.containsKey("is_deferred")) {
                        isDeferred = (Boolean) conversionData.get("is_deferred");
                    }

                    APJLocalUtil.saveGlobalString("AF_Deep_Link_Value_Key", deep_link_value);
                    APJLocalUtil.saveGlobalString("AF_Media_Source_Key", media_source);
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                APJDeviceUtil.print("AppsFlyerLib onConversionDataFail: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                APJDeviceUtil.print("AppsFlyerLib onAppOpenAttribution: " + conversionData.toString());
                // Re-engagement opens overwrite the stored deep link value only when a non-empty
                // value arrives.
                String deep_link_value = conversionData.get("deep_link_value");
                if (!APJStringUtil.isEmpty(deep_link_value)) {
                    APJLocalUtil.saveGlobalString("AF_Deep_Link_Value_Key", deep_link_value);
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                APJDeviceUtil.print("AppsFlyerLib onAttributionFailure: " + errorMessage);
            }


        };

        // Unified deep links found by AppsFlyer overwrite the same storage keys as the conversion
        // listener. fetchAppsflyerDeepLinkValue later hands them to the game.
        appsFlyer.subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                try {
                    APJDeviceUtil.print("AppsFlyerLib onDeepLinking(): " + deepLinkResult.toString());
                    DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
                    // Statuses other than FOUND, such as not found or error, leave the stored
                    // values unchanged.
                    if (dlStatus == DeepLinkResult.Status.FOUND) {
                        DeepLink deepLink = deepLinkResult.getDeepLink();
                        if (deepLink != null) {
                            String deepLinkValue = deepLink.getDeepLinkValue();
                            String mediaSource = deepLink.getMediaSource();
                            if (!APJStringUtil.isEmpty(deepLinkValue)) {
                                APJLocalUtil.saveGlobalString("AF_Deep_Link_Value_Key", deepLinkValue);
                            }

                            if (!APJStringUtil.isEmpty(mediaSource)) {
                                APJLocalUtil.saveGlobalString("AF_Media_Source_Key", mediaSource);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Install-level identifiers and device flags are attached to every AppsFlyer report, with
        // the booleans encoded as "1" or "0".
        Map<String, Object> additionalData = new HashMap<>();
        additionalData.put("ta_distinct_id", APJDeviceUtil.getPID());
        additionalData.put("sdk_device_id", APJDeviceUtil.getDID());
        additionalData.put("is_rooted", APJDeviceUtil.isRooted() ? "1" : "0");
        additionalData.put("is_emulator", APJDeviceUtil.isEmulator() ? "1" : "0");

        appsFlyer.setAdditionalData(additionalData);
        // The customer user id is whatever user id exists at init time.
        appsFlyer.setCustomerUserId(APJUserModel.userId());


        //region GDPR
        if (apjInitParam.isGDPRUser()) {
            // The single stored google_permission answer is used for both GDPR consent arguments.
            boolean permission = "true".equals(APJLocalUtil.getGlobalString("google_permission",""));
            appsFlyer.setConsentData(AppsFlyerConsent.forGDPRUser(permission,permission));
        } else {
            appsFlyer.setConsentData(AppsFlyerConsent.forNonGDPRUser());
        }

        //endregion

        //初始化 appsflyer
        appsFlyer.init(apjInitParam.getAppsflyerKey(), conversionDataListener, activity);
        // init registers the key and conversion listener; start begins the session and reporting.
        appsFlyer.start(activity);

        // The init event goes through appsflyerTrackEvent, which needs a current activity, so it
        // is dropped when none is resumed.
        appsflyerTrackEvent("appsflyer_init_success", null);
    }

    /**
     * Sends only when an AppsFlyer key is configured and an activity is current. A null value map
     * is sent as empty, and send failures are only logged.
     */
    public static void appsflyerTrackEvent(String eventName, Map<String, Object> eventValues) {

        if (APJHttp.getSdkParam() == null || APJStringUtil.isEmpty(APJHttp.getSdkParam().getAppsflyerKey())) {
            return;
        }

        Activity activity = APJDeviceUtil.getActivity();
        if (activity == null) {
            return;
        }

        AppsFlyerLib.getInstance().logEvent(activity, eventName, eventValues == null ? new HashMap<>() : eventValues, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                APJDeviceUtil.print("appsflyerTrackEvent fail: " + errorMessage);
            }
        });
    }
    //endregion

    //region ThinkingData
    private static void thinkingDataTrackEvent(String eventName, Map<String, Object> eventValues) {
        // ThinkingData events are sent only when an app id is configured; null values become an
        // empty JSON object.
        if (APJHttp.getSdkParam() == null || APJStringUtil.isEmpty(APJHttp.getSdkParam().getThinkingDataAppId())) {
            return;
        }

        TDAnalytics.track(eventName, APJStringUtil.JSONObjectFromMap(eventValues == null ? new HashMap<>() : eventValues));

        APJDeviceUtil.print("ThinkingData trackEvent Name: " + eventName + " value:" + APJStringUtil.jsonFromMap(eventValues));
    }
    //endregion

    //region APJ Event
    public static void trackEvent(APJEventPlatform platform, String eventName, Map<String, Object> value) {

        try {
            if (!APJSDK.isInitialized()) {
                APJDeviceUtil.print("Please Init APJSDK First!");
                return;
            }
            if (APJStringUtil.isEmpty(eventName)) {
                return;
            }

            if (platform ==APJEventPlatform.SegmentEvent) {
                /** 延迟发送 **/
                APJDeviceUtil.delay(2000,()->{
                    segmentTrackEvent(eventName, value);
                });

            } else if (platform ==APJEventPlatform.AppsflyerEvent) {
                // af_purchase is refused on this path; purchases reach AppsFlyer only through
                // sdkEvent("buy_total").
                if ("af_purchase".equals(eventName)) {
                    /** 购买事件不走这里**/
                    return;
                }
                appsflyerTrackEvent(eventName, value);

            } else if (platform ==APJEventPlatform.FirebaseEvent) {
                firebaseTrackEvent(eventName,value);
            } else if (platform ==APJEventPlatform.ThinkingDataEvent) {
                thinkingDataTrackEvent(eventName,value);
            } else if (platform == APJEventPlatform.SingularEvent) {
                singularEvent(eventName,value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-shot delivery: the stored AppsFlyer deep link value is cleared before it is handed to
     * the game, so each value is delivered once. Nothing is delivered while the stored value is
     * empty.
     */
    public static void fetchAppsflyerDeepLinkValue() {
        String deepLinkValue = APJLocalUtil.getGlobalString("AF_Deep_Link_Value_Key", "");
        if (!APJStringUtil.isEmpty(deepLinkValue)) {
            APJLocalUtil.saveGlobalString("AF_Deep_Link_Value_Key", "");
            APJHttp.getSdkCallback().onApjSDKFetchAppsflyerDeepLinkValueSuccess(deepLinkValue);
        }
    }

    //endregion

    //region Firebase
    /**
     * firebase事件
     * @param eventName         eventName
     * @param value             事件参数(可选)
     */
    public static void firebaseTrackEvent(String eventName, Map<String, Object> value) {
        // Requires the SDK parameters. The Firebase client assigned in init must exist, and before
        // that the event is only logged as an error.
        APJInitParam apjInitParam = APJHttp.getSdkParam();
        if (apjInitParam == null) {
            return;
        }

        if (getInstance().mFirebaseAnalytics != null) {
            getInstance().mFirebaseAnalytics.logEvent(eventName, bundleFromMap(value == null ? new HashMap<>() : value));
        } else {
            APJDeviceUtil.print("Error: APJThirdManager firebaseTrackEvent() fail, mFirebaseAnalytics is null!");
        }
    }

    /**
     * Copies every map value with putSerializable. A value that is not Serializable throws inside
     * the loop, which is caught, so the entries copied before it stay in the bundle and the rest
     * are dropped.
     */
    private static Bundle bundleFromMap(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            try {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    String key = entry.getKey();
                    bundle.putSerializable(key, (Serializable) entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }

    /**
     * region 请求通知权限
     */
    public static void requestNotifyPermission() {
        // Nothing happens, and nothing is recorded, while no activity is current.
        Activity activity = APJDeviceUtil.getActivity();
        if (activity != null) {
            // From API 33 the notification permission is a runtime permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(activity, POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    APJDeviceUtil.print("Enable 33 api notification: true");
                } else {
                    // The runtime prompt is shown only when Notify_Request_Key is still empty,
                    // that is on the first call that reaches this point; later calls just log
                    // false.
                    if (ActivityCompat.checkSelfPermission(activity, POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                        if (APJStringUtil.isEmpty(APJLocalUtil.getGlobalString("Notify_Request_Key", ""))) {
                            ActivityCompat.requestPermissions(activity, new String[]{POST_NOTIFICATIONS}, 32224);
                            APJDeviceUtil.print("Enable 33 api notification: requestPermissions");
                        } else {
                            APJDeviceUtil.print("Enable 33 api notification: false");
                        }
                    }
                }
            } else {
                // Below API 33 there is no runtime notification permission, so the current setting
                // is only logged.
                NotificationManagerCompat manager = NotificationManagerCompat.from(activity);
                boolean isOpen = manager.areNotificationsEnabled();
                APJDeviceUtil.print("Enable notification: " + isOpen);
            }

            // Saved after every call that had an activity, so any later call on API 33+ skips the
            // permission request.
            APJLocalUtil.saveGlobalString("Notify_Request_Key", "true");
        }
    }
    //endregion

    //region CR验证VIP类型
    public static void checkUserVIPType() {
        //防止连点3秒
        long curClickTime = System.currentTimeMillis();
        // Ignores calls less than 3000 ms after the last accepted one, using its own timestamp.
        if ((curClickTime - vipClickTime) < 3000) {
            return;
        }

        vipClickTime = curClickTime;

        if (!APJSDK.isLogin()) {
            APJDeviceUtil.print("sdk not login!");
            return;
        }
        APJUserModel localUser = APJUserModel.currentUser();
        if (localUser == null) {
            // Result codes sent to the game: -1 when no local user is stored, 1 for an APJ account
            // and 0 for other third-party accounts. Both of those apply when the user did not log
            // in with the login type checked below and has no stored CR user id.
            APJHttp.getSdkCallback().onApjSDKUserVipType(-1, "local user is null");
            return;
        }

        // Users who logged in with that type, or who have a CR user id, fall through to
        // refreshCrToken instead of receiving a result here.
        if (localUser.getCurrentLoginType() != APJLoginType.Crunchyroll && APJStringUtil.isEmpty(localUser.getCrUserId())) {
            if (localUser.getCurrentLoginType() == APJLoginType.APJ) {
                APJHttp.getSdkCallback().onApjSDKUserVipType(1, "apj_account");
            } else {
                APJHttp.getSdkCallback().onApjSDKUserVipType(0, "is_third_account");
            }
            return;
        }

        // No VIP result is sent from this method on this path; the CR token refresh is left to
        // report it.
        APJHttp.refreshCrToken();
    }

    //endregion


    //region Continue login event
    public static void processContinueLoginEvent() {
        // Keeps at most 14 distinct local dates, stored comma-joined under continue_login_ary_key,
        // and adds today once per day. It then checks whether the newest N entries form an
        // unbroken run of days for each milestone N.
        String currentTime = getCurrentDate();

        List<String> continuesDateList = null;
        String continuesDate = APJLocalUtil.getGlobalString("continue_login_ary_key", "");
        if (APJStringUtil.isEmpty(continuesDate)) {
            continuesDateList = new ArrayList<>();
        } else {
            // Arrays.asList is fixed-size, so it is copied into an ArrayList to allow appending
            // today's date.
            continuesDateList = new ArrayList<>(Arrays.asList(continuesDate.split(",")));
        }

        /** 以玩家的时间记录**/
        if (continuesDateList.contains(currentTime)) {
            // A second call on the same local day returns before storing or checking anything.
            return;
        }

        /** 添加记录**/
        continuesDateList.add(currentTime);

        /** 超过最大容量 删除最前面早点的日期**/
        if (continuesDateList.size() > 14) {
            // Only the newest 14 entries are kept. For example, 15 entries after appending become
            // entries 2 to 15, which is enough for the largest milestone of 14.
            continuesDateList = continuesDateList.subList(continuesDateList.size() - 14, continuesDateList.size());
        }

        APJLocalUtil.saveGlobalString("continue_login_ary_key", TextUtils.join(",", continuesDateList));

        // Each streak event is sent with sendOnce = true, so each continue_login_N fires at
        // most once per install.
        checkContinueDayEvent(2,continuesDateList);
        checkContinueDayEvent(3,continuesDateList);
        checkContinueDayEvent(4,continuesDateList);
        checkContinueDayEvent(5,continuesDateList);
        checkContinueDayEvent(6,continuesDateList);
        checkContinueDayEvent(7,continuesDateList);
        checkContinueDayEvent(10,continuesDateList);
        checkContinueDayEvent(14,continuesDateList); // 2周
    }

    /**
     * Formats the device's current local date as yyyy-MM-dd, using the default time zone.
     */
    private static String getCurrentDate() {
        Date currDate = Calendar.getInstance().getTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return df.format(currDate);
    }

    private static void checkContinueDayEvent(int continueDayValue, List<String> continuesDateList) {
        if (isContinueDay(continueDayValue,continuesDateList)) {
            sdkEvent("continue_login_" + continueDayValue,true);
        }
    }

    /**
     * Checks only the last `day` entries; each must be exactly one calendar day after the one
     * before. Example with day = 3: tail entries D, D+1, D+2 pass; D, D+2, D+3 fail at the second
     * step. Fewer than `day` entries, or any parse error, returns false.
     */
    private static boolean isContinueDay(int day,List<String> dateList) {
        try {
            if (dateList == null || dateList.size() < day) {
                return false;
            }
            dateList = dateList.subList(dateList.size() - day, dateList.size());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date dateOld = null;
            for (int i = 0; i < dateList.size(); i++) {
                if (dateOld == null) {
                    dateOld = sdf.parse(dateList.get(i));
                } else {
                    Calendar cal = Calendar.getInstance();
                    Date dateNew = sdf.parse(dateList.get(i));
                    cal.setTime(dateOld);
                    // Parsed dates are local midnights, so adding one DATE to the previous one
                    // must equal the next parsed entry for the run to continue.
                    cal.add(Calendar.DATE, 1);
                    if (dateNew != null) {
                        if (dateNew.equals(cal.getTime())) {
                            dateOld = dateNew;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    //endregion

    //region sdkEvent
    /**
     * 发送 sdk_ 前缀事件到 Appsflyer 和 Firebase；sendOnce 为 true 时只发送一次
     */
    public static void sdkEvent(String eventName, boolean sendOnce, Map<String, Object> eventValue) {
        // Nothing is sent, and no send-once marker is written, until APJHttp reports init success.
        if (APJHttp.initSuccess()) {
            String sdkEventName = "sdk_" + eventName;
            if (sendOnce) {
                //如果根据eventName能查询到，则不进行事件触发
                String doneMarker = APJLocalUtil.getGlobalString(sdkEventName, "");
                if (!APJStringUtil.isEmpty(doneMarker)) {
                    return;
                }
                APJLocalUtil.saveGlobalString(sdkEventName, "done");
            }

            APJDeviceUtil.print("sdkEvent Name: " + sdkEventName);
            // buy_total goes to AppsFlyer only, renamed af_purchase; every other event goes to
            // both AppsFlyer and Firebase under the sdk_ prefix.
            if ("buy_total".equals(eventName)) {
                appsflyerTrackEvent("af_purchase", eventValue);
            } else {
                appsflyerTrackEvent(sdkEventName, eventValue);
                firebaseTrackEvent(sdkEventName, eventValue);
            }

        } else {
            APJDeviceUtil.print("sdkEvent Error: Please init APJSDK First!!");
        }
    }

    /**
     * Convenience overload that sends the event with no parameters.
     */
    public static void sdkEvent(String eventName, boolean sendOnce) {
        sdkEvent(eventName,sendOnce,null);
    }

    /**
     * 从通知进入时调用，未初始化成功则先保存到本地，初始化后再发送
     */
    public static void processNotifyEvent() {
        //已经初始化成功 否则先保存到本地
        if (APJHttp.initSuccess()) {
            //从通知进入
            sdkEvent("tap_notify", false);
        } else {
            // Stored until init runs; init replays it as sdk_tap_notify after its one-second delay
            // and clears it.
            APJLocalUtil.saveGlobalString("Notify_Event_Key", "receive");
        }
    }

    //endregion

    //region 上传error到firebase错误日志
    public static void uploadErrorToFirebase(int code,String errStr) {
        // Skips an empty description. Otherwise it records a non-fatal Crashlytics exception whose
        // message is the JSON of the code, user, role ids and description. Any failure while
        // building or recording it is swallowed.
        try {
            if (APJStringUtil.isEmpty(errStr)) {
                return;
            }

            Map<String,Object> map = new HashMap<>();
            // Role fields come from stored role info and are "" when none has been synced yet.
            map.put("code",code);
            map.put("sdk_user_id",APJUserModel.userId());
            map.put("gRoleId",getRoleInfo("gRoleId"));
            map.put("gAccountId",getRoleInfo("gAccountId"));
            map.put("gServerId",getRoleInfo("gServerId"));
            map.put("description",errStr);

            FirebaseCrashlytics.getInstance().recordException(new Exception(APJStringUtil.jsonFromMap(map)));

            APJDeviceUtil.print("uploadErrorToFirebase: " + errStr);
        } catch (Exception e) {

        }

    }

    //endregion
}

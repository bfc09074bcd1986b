package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.velvonia.apj.Game;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.network.APJUrls;
import com.zaldelor.aplussdk.base.network.wrapper.APJBindType;
import com.zaldelor.aplussdk.base.ui.APJAccountCenterItem_CR;
import com.zaldelor.aplussdk.base.ui.activity.APJLoginCallbackActivity;
import com.zaldelor.aplussdk.base.ui.activity.APJWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest
{
    /** An initialised game with the server stand-in up; cr switches the config to CR mode. */
    static Game start(boolean cr) throws Exception
    {
        Game game = new Game().init();
        Game.server();
        if (cr) Player.config().put("isCR", true);
        return game;
    }

    /** The next activity the SDK started that fits, waiting up to 10 s for it. */
    static Intent started(Game game, Predicate<Intent> which) throws Exception
    {
        for (int i = 0; i < 200; i++)
        {
            Intent intent = shadowOf(game.activity).getNextStartedActivity();
            if (intent != null && which.test(intent)) return intent;
            if (intent == null) Thread.sleep(50);
            Game.idle();
        }
        throw new AssertionError("no such activity started");
    }

    /** Answers the Google sign-in screen the SDK started with this request code: an account, or none (cancelled). */
    static void googleAnswers(Game game, int requestCode, String id)
    {
        ShadowActivity.IntentForResult started;
        do started = shadowOf(game.activity).getNextStartedActivityForResult(); while (started.requestCode != requestCode);
        Intent result = new Intent();
        if (id != null) result.putExtra("id", id).putExtra("email", id + "@gmail.test").putExtra("displayName", "Pat").putExtra("idToken", "tok");
        shadowOf(game.activity).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    static Intent webStarted(Game game) throws Exception
    {
        return started(game, i -> i.getComponent() != null && i.getComponent().getClassName().equals(APJWebActivity.class.getName()));
    }

    /** The web activity opened with this intent finishes loading a page at url. */
    static void pageFinished(Intent web, String url)
    {
        WebView view = Robolectric.buildActivity(APJWebActivity.class, web).setup().get().findViewById(R.id.webView);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        Game.idle();
    }

    /** The browser tab the SDK opened signs in to CR and comes back through the crcr link with this code. */
    static void crSignsIn(Game game, String code) throws Exception
    {
        Intent tab = started(game, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertTrue(tab.getDataString().startsWith("https://sso.crunchyroll.com/authorize?client_id=samplecrclient&redirect_uri=crcrsamplecrclient://auth"));
        crLink("crcrsamplecrclient://auth?code=" + code);
    }

    static void crLink(String link)
    {
        Robolectric.buildActivity(APJLoginCallbackActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    }

    static boolean bound(int row)
    {
        return Game.<APJAccountCenterItem_CR>view(row).isBind();
    }

    @Test
    public void googleLoginFromTheLoginDialog() throws Exception
    {
        Game game = start(false);
        APJSDK.startLogin(game.activity);
        Game.tap(R.id.google_img);
        googleAnswers(game, APJLoginUtil.Google_Login_Code, null);
        assertTrue(game.await("onApjSDKLoginFail").contains("3101"));

        Game.tap(R.id.google_img);
        googleAnswers(game, APJLoginUtil.Google_Login_Code, "g-100");
        game.await("onApjSDKLoginSuccess");
        assertTrue(APJUserModel.currentUser().isBindThird(APJLoginType.Google));
        assertEquals(APJLoginType.Google, APJUserModel.currentUser().getCurrentLoginType());
    }

    @Test
    public void appleLoginFromTheLoginDialogEndsOnTheApplePage() throws Exception
    {
        Game game = start(false);
        APJSDK.startLogin(game.activity);
        Game.tap(R.id.apple_img);
        Intent web = webStarted(game);
        assertTrue(web.getStringExtra("url").startsWith("https://appleid.apple.com/auth/authorize?client_id=com.velvonia.apj.signin&redirect_uri="
                + Uri.encode(APJUrls.getHost() + "/api/user/v3/apple_web_login_callback/")));
        assertEquals("login", web.getStringExtra("urlType"));

        pageFinished(web, APJUrls.getHost() + "/apple_web_login_failed");
        assertTrue(game.await("onApjSDKLoginFail").contains("3101"));
        pageFinished(web, APJUrls.getHost() + "/apple_web_login_success?apple_user_id=001.apple");
        game.await("onApjSDKLoginSuccess");
        assertTrue(APJUserModel.currentUser().isBindThird(APJLoginType.Apple));
    }

    @Test
    public void crAccountCenterBindsAndUnbindsEachPlatform() throws Exception
    {
        Game game = start(true);
        APJSDK.startLogin(game.activity);
        Game.tap(R.id.cr_layout);
        crSignsIn(game, Game.server().newCrAuthCode("cr-center"));
        game.await("onApjSDKLoginSuccess");
        APJSDK.openAccountCenter(game.activity);
        assertTrue(bound(R.id.cr_view));
        assertFalse(bound(R.id.google_view));

        Game.tap(R.id.google_view);
        googleAnswers(game, APJLoginUtil.Google_Bind_Code, "g-200");
        assertEquals("onApjBindThirdPlatformSuccess [BindToGoogleAccount]", game.await("onApjBind"));
        assertTrue(bound(R.id.google_view));

        game.calls.clear();
        Game.tap(R.id.apple_view);
        Intent web = webStarted(game);
        assertEquals("bind", web.getStringExtra("urlType"));
        pageFinished(web, APJUrls.getHost() + "/apple_web_login_success?apple_user_id=a-200");
        assertEquals("onApjBindThirdPlatformSuccess [BindToAppleAccount]", game.await("onApjBind"));
        assertTrue(bound(R.id.apple_view));

        Game.tap(R.id.cr_view);
        crSignsIn(game, Game.server().newCrAuthCode("cr-center"));
        assertEquals("onApjUnBindThirdPlatformSuccess [BindToCRAccount]", game.await("onApjUnBind"));
        assertFalse(bound(R.id.cr_view));

        game.calls.clear();
        Game.tap(R.id.google_view);
        googleAnswers(game, APJLoginUtil.Google_UnBind_Code, "g-200");
        assertEquals("onApjUnBindThirdPlatformSuccess [BindToGoogleAccount]", game.await("onApjUnBind"));
        assertFalse(bound(R.id.google_view));

        // The server keeps the last way in: its refusal reaches the game, the row stays bound.
        Game.tap(R.id.apple_view);
        pageFinished(webStarted(game), APJUrls.getHost() + "/apple_web_login_success?apple_user_id=a-200");
        assertTrue(game.await("onApjSDKLoginFail").contains("cannot be unbound"));
        assertTrue(bound(R.id.apple_view));
    }

    @Test
    public void typesRouteLoginBindAndUnbind()
    {
        assertEquals(LoginOrBindType.UnBind, LoginOrBindType.getType("unbind"));
        assertNull(LoginOrBindType.getType(null));
        assertNull(LoginOrBindType.getType("link"));
        assertEquals(APJBindType.BindError, ReflectionHelpers.callInstanceMethod(APJLoginUtil.getInstance(), "getBindType",
                ReflectionHelpers.ClassParameter.from(APJLoginType.class, APJLoginType.Guest)));
    }
}

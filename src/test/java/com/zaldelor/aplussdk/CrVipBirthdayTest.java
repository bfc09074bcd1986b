/*
 * Robolectric tests of the CR login paths, the VIP level answer and the birthday setting in the
 * APJ SDK, run against the test server. The helper vip resets the double-call guard and returns
 * the single VIP callback. The helper quiet waits for the SDK's requests to drain and then asserts
 * that nothing reached the game. The tests check that the benefit names on the CR token map to
 * levels 2 to 5, a guest to 0 and an email account to 1. They also check that the web login ends
 * on a success page, and that bad birthdays are refused while a good one is saved and then
 * answered from cache.
 */
package com.zaldelor.aplussdk;

import static com.zaldelor.aplussdk.ThirdLoginTest.crLink;
import static com.zaldelor.aplussdk.ThirdLoginTest.crSignsIn;
import static com.zaldelor.aplussdk.ThirdLoginTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.velvonia.apj.Game;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.common.APJSendCodeType;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.network.wrapper.APJAccountListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.network.wrapper.APJSendCodeListener;
import com.zaldelor.aplussdk.base.third.APJThirdManager;
import com.zaldelor.aplussdk.base.ui.activity.APJLoginCallbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CrVipBirthdayTest
{
    /** checkUserVIPType as the game calls it, past its 3-second double-call guard; the answer heard. */
    static String vip(Game game)
    {
        // Zeroing the last click time puts the previous call far more than 3 seconds back, so
        // every vip call in one test gets an answer.
        ReflectionHelpers.setStaticField(APJThirdManager.class, "vipClickTime", 0L);
        // Clearing first leaves only this call's answer in the list.
        game.calls.clear();
        APJSDK.checkUserVIPType();
        return game.await("onApjSDKUserVipType");
    }

    /** Lets the SDK's requests end and their answers run; then nothing may have reached the game. */
    static void quiet(Game game) throws Exception
    {
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(APJDeviceUtil.class, "executor");
        // Polls at most 200 times at 50 ms, about 10 seconds, while the SDK's executor has active
        // tasks, and stops waiting without failing after that.
        for (int i = 0; i < 200 && requests.getActiveCount() > 0; i++) Thread.sleep(50);
        // Idling after the wait runs any answers posted back, so a late callback would still show
        // up in the empty check.
        Game.idle();
        assertTrue(game.calls.toString(), game.calls.isEmpty());
    }

    @Test
    public void crBrowserLoginGivesVipLevelsFromTheTokenBenefits() throws Exception
    {
        Game game = start(false);
        // Resolving a view intent on the app's CR link scheme confirms the manifest routes such
        // links to APJLoginCallbackActivity.
        ResolveInfo link = game.activity.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("crcrsamplecrclient://auth?code=x")), 0);
        assertEquals(APJLoginCallbackActivity.class.getName(), link.activityInfo.name);

        APJSDK.startLogin(game.activity);
        Game.tap(R.id.cr_img);
        // The server issues a code for user cr-1 with the cr_premium benefit, and crSignsIn hands
        // it back to the SDK.
        String code = Game.server().newCrAuthCode("cr-1", "cr_premium");
        crSignsIn(game, code);
        game.await("onApjSDKLoginSuccess");
        assertEquals("cr-1", APJUserModel.currentUser().getCrUserId());
        // With cr_premium, the answer is level 3, cr_fan.
        assertEquals("onApjSDKUserVipType [3, cr_fan]", vip(game));

        // A used code or none is refused before any request.
        game.calls.clear();
        // The code already used, then a link with no code: quiet then checks that neither caused a
        // callback.
        crLink("crcrsamplecrclient://auth?code=" + code);
        crLink("crcrsamplecrclient://auth");
        quiet(game);

        // Each new code changes the benefits the server reports, and later checks pick them up
        // without a new login. FanPack gives 4, cr_premium with cr_premium_plus gives 5, and no
        // benefits gives 2.
        Game.server().newCrAuthCode("cr-1", "FanPack");
        assertEquals("onApjSDKUserVipType [4, cr_mega_fan]", vip(game));
        Game.server().newCrAuthCode("cr-1", "cr_premium", "cr_premium_plus");
        assertEquals("onApjSDKUserVipType [5, cr_ultimate_fan]", vip(game));
        Game.server().newCrAuthCode("cr-1");
        assertEquals("onApjSDKUserVipType [2, cr_account]", vip(game));
        // With the stored refresh token emptied, the check answers -1 with a refresh failure
        // instead of a level.
        APJLocalUtil.saveGlobalString("cr_refresh_token_key", "");
        assertEquals("onApjSDKUserVipType [-1,  Refresh token fail.]", vip(game));
    }

    @Test
    public void crWebLoginEndsOnTheSuccessPage() throws Exception
    {
        Game game = start(false);
        APJHttp.OpenCrUrl(LoginOrBindType.Login);
        Intent web = ThirdLoginTest.webStarted(game);
        // Opens the SDK's page by hand with a user and a benefit added, and stops at the first
        // redirect so its Location can be read.
        HttpURLConnection page = (HttpURLConnection) new URL(web.getStringExtra("url") + "&user=crweb-1&benefits=cr_premium_plus").openConnection();
        page.setInstanceFollowRedirects(false);
        String done = page.getHeaderField("Location");
        assertTrue(done, done.contains("cr_web_login_success"));

        // Reporting the success URL as the finished page completes the login; the cr_premium_plus
        // benefit then gives level 5.
        ThirdLoginTest.pageFinished(web, done);
        game.await("onApjSDKLoginSuccess");
        assertEquals("crweb-1", APJUserModel.currentUser().getCrUserId());
        assertEquals("onApjSDKUserVipType [5, cr_ultimate_fan]", vip(game));
    }

    @Test
    public void apjAccountsAreVipOneOtherAccountsZero() throws Exception
    {
        Game game = start(false);
        APJLoginUtil.getInstance().guestLoginTap();
        game.await("onApjSDKLoginSuccess");
        // A guest is answered as a third account with level 0.
        assertEquals("onApjSDKUserVipType [0, is_third_account]", vip(game));

        String email = "vip@example.com";
        // Registration goes through APJHttp directly: a code is requested, then the server's last
        // code for the address is polled for up to 100 rounds of 50 ms, about 5 seconds.
        APJHttp.sendVerifyCode(APJSendCodeType.NewEmailCode, email, new APJSendCodeListener()
        {
            @Override public void onSuccess() {}
            @Override public void onFail(int code, String msg) {}
        });
        for (int i = 0; i < 100 && Game.server().lastCode(email) == null; i++) Thread.sleep(50);
        AtomicBoolean registered = new AtomicBoolean();
        APJHttp.register(email, "Secret123", Game.server().lastCode(email), new APJAccountListener()
        {
            @Override public void onSuccess(APJUserModel user) { registered.set(true); }
            @Override public void onFail(int code, String msg) {}
        });
        // The main loop is idled in each round so a listener result posted to it can run, for up
        // to 100 rounds of 50 ms.
        for (int i = 0; i < 100 && !registered.get(); i++) { Game.idle(); Thread.sleep(50); }
        // Clearing removes the guest login's success, so the await below can only match the email
        // login.
        game.calls.clear();
        APJLoginUtil.getInstance().emailLoginTap(email, "Secret123");
        game.await("onApjSDKLoginSuccess");
        assertEquals("onApjSDKUserVipType [1, apj_account]", vip(game));
    }

    @Test
    public void birthdayIsKeptAndCachedWithTheCrAgeLimit() throws Exception
    {
        Game game = start(false);
        APJLoginUtil.getInstance().guestLoginTap();
        game.await("onApjSDKLoginSuccess");
        APJSDK.checkBirthdaySet();
        // A fresh guest has no birthday: the answer reads success, not set, and age group NotSet.
        assertEquals("onApjCheckBirthdayResult [true, success, false, NotSet]", game.await("onApjCheckBirthdayResult"));

        // An impossible date, a date without dashes and a future year are each refused at once, so
        // the first recorded call is already the answer.
        for (String bad : new String[]{"1990-02-30", "19900501", "2999-01-01"})
        {
            game.calls.clear();
            APJSDK.setBirthday(bad);
            assertEquals("onApjSetBirthdayResult [false, error birthday date]", game.calls.get(0));
        }

        game.calls.clear();
        APJSDK.setBirthday("1990-05-01");
        // A valid date gives two callbacks: the set result, then a check result with age group
        // Adult.
        assertEquals("onApjSetBirthdayResult [true, success]", game.await("onApjSetBirthdayResult"));
        assertEquals("onApjCheckBirthdayResult [true, success, true, Adult]", game.await("onApjCheckBirthdayResult"));

        // The cached flags answer at once, without asking the server.
        game.calls.clear();
        // The answer must be the only recorded call at this point.
        APJSDK.checkBirthdaySet();
        assertEquals("[onApjCheckBirthdayResult [true, success, true, Adult]]", game.calls.toString());
    }
}

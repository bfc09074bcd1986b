package com.velvonia.apj;

import com.briroto.panda.UnityPlayerActivity;
import com.briroto.panda.plugins.Device;
import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.language.APJLanguageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program: the server stand-in, then Android (Robolectric) launches UnityPlayerActivity,
 * and the game's part calls APJSDK.initSDK and startLogin. What is on screen and every callback
 * are printed; everything the app logs too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        ShadowLog.stream = System.out;
        Game game = new Game();
        Game.server();
        System.out.println("== started " + game.activity.getClass().getName() + ", log " + UnityPlayerActivity.getLogPath());
        System.out.println("== notch height " + Device.GetNotchHeight() + ", user agent " + Device.GetUserAgent());

        APJSDK.initSDK(game.activity, APJLanguageType.EN, game.callback);
        Game.idle();
        System.out.println("== on screen after initSDK: " + Game.screen());
        Game.tap(R.id.check_license_img);
        Game.tap(R.id.check_policy_img);
        Game.tap(R.id.confirm_bt);
        game.await("onApjSDKInitSuccess");

        APJSDK.startLogin(game.activity);
        Game.idle();
        System.out.println("== on screen after startLogin: " + Game.screen());
        System.out.println("== callbacks: " + game.calls);
    }
}

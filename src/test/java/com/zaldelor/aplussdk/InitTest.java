package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvonia.apj.Game;
import com.zaldelor.aplussdk.base.APJSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest
{
    @Test
    public void initShowsTheAgreementUntilBothBoxesAreTicked()
    {
        Game game = new Game();
        APJSDK.initSDK(game.activity, com.zaldelor.aplussdk.base.language.APJLanguageType.EN, game.callback);
        Game.idle();
        assertTrue(Game.screen().contains("User Agreement and Privacy Policy"));

        Game.tap(R.id.check_license_img);
        Game.tap(R.id.confirm_bt);
        assertTrue(game.calls.isEmpty());
        Game.tap(R.id.check_policy_img);
        Game.tap(R.id.confirm_bt);
        assertEquals("onApjSDKInitSuccess", game.await("onApjSDKInitSuccess"));
        assertTrue(APJSDK.isInitialized());
    }
}

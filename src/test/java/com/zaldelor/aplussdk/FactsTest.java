/*
 * Checks facts the SDK exposes outside its flows: the login dialog's texts and error texts in each
 * language it is set to, that the language assets hold every key English has, and the current user
 * and device facts. Both tests build a Game and call Game.server() and game.init() before the
 * first startLogin. They read the game's callbacks through game.await and what is shown through
 * Game.screen. Device facts are set through Robolectric shadows for the build fingerprint, battery
 * capacity and active network, then read back through APJSDK.
 */
package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.widget.TextView;

import com.velvonia.apj.Game;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJNetworkState;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.language.APJLanguageType;
import com.zaldelor.aplussdk.base.ui.APJBaseFragment;
import com.zaldelor.aplussdk.base.ui.APJInputItem;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class FactsTest
{
    @Test
    public void everyLanguageShowsItsTextsAndErrorTexts() throws Exception
    {
        // Robolectric's log output goes to stdout, so the SDK's logs show in the test output.
        ShadowLog.stream = System.out;
        Game game = new Game();
        Game.server();
        game.init();
        APJSDK.startLogin(game.activity);
        // Sign-in is tapped with the email field untouched, in the default English, so login fails
        // with 3111. The failure is both reported to the game and shown on the dialog.
        Game.tap(R.id.sign_in_tv);
        assertEquals("onApjSDKLoginFail [3111, 3111: Please enter a valid email address]", game.await("onApjSDKLoginFail"));
        assertTrue(Game.screen().contains("3111: Please enter a valid email address"));

        // The login dialog opened after the language is set: its button, the email field's hint, a bad email's error.
        String[][] languages = {{"DE", "Anmelden", "E-Mail", "3111: Bitte gib eine gültige E-Mail-Adresse ein"},
                {"JP", "ログイン", "メールアドレス", "3111: 有効なメールアドレスを入力してください"},
                {"Ar", "تسجيل الدخول", "البريد الإلكتروني", "3111: يرجى إدخال بريد إلكتروني صالح"}};
        for (String[] language : languages)
        {
            // Every SDK fragment is closed first, so each startLogin builds a new dialog whose
            // texts are read in the language just set.
            APJBaseFragment.closeAll();
            APJSDK.setSDKLanguage(APJLanguageType.valueOf(language[0]));
            APJSDK.startLogin(game.activity);
            // The main looper runs queued work, so the dialog is laid out before the screen text
            // is read.
            Game.idle();
            assertTrue(Game.screen().toString(), Game.screen().contains(language[1]));
            // The hint is read from the edit_tv view inside the email APJInputItem, not from the
            // item itself.
            assertEquals(language[2], Game.<APJInputItem>view(R.id.email_item).<TextView>findViewById(R.id.edit_tv).getHint().toString());
            // Recorded calls are cleared, so await returns this language's failure rather than the
            // one already heard for the previous language.
            game.calls.clear();
            Game.tap(R.id.sign_in_tv);
            assertEquals("onApjSDKLoginFail [3111, " + language[3] + "]", game.await("onApjSDKLoginFail"));
        }
        // The last language set, Ar, is passed on to AIHelp as the lower-case value "ar".
        assertTrue(AIHelpSupport.calls.contains("updateSDKLanguage ar"));

        // Every language the SDK offers has every text and every error text that English has.
        for (String asset : new String[]{"language.json", "code.json"})
        {
            // Each asset is one JSON object keyed by language value, and its "en" section gives
            // the reference key set.
            JSONObject all = new JSONObject(new String(game.activity.getAssets().open(asset).readAllBytes(), StandardCharsets.UTF_8));
            for (APJLanguageType type : APJLanguageType.values())
            {
                // getJSONObject throws when a language's value has no section in the asset, so a
                // missing language fails the test as well.
                JSONObject texts = all.getJSONObject(type.getValue());
                for (Iterator<String> keys = all.getJSONObject("en").keys(); keys.hasNext(); )
                {
                    String key = keys.next();
                    // optString gives "" for a missing key, so a missing text and an empty text
                    // both fail, with the language and key as the message.
                    assertFalse(type + " " + key, texts.optString(key).isEmpty());
                }
            }
        }
    }

    @Test
    public void currentUserAndDeviceFacts() throws Exception
    {
        Game game = new Game();
        Game.server();
        game.init();
        // No user is current before any login in this process.
        assertNull(APJSDK.getCurrentUser());
        APJSDK.startLogin(game.activity);
        // Guest login needs no typing, so it is the shortest path to a logged-in user.
        Game.tap(R.id.guest_img);
        game.await("onApjSDKLoginSuccess");
        APJUserModel user = APJSDK.getCurrentUser();
        // APJSDK.getCurrentUser and APJUserModel.currentUser must give the same user.
        assertEquals(APJUserModel.currentUser(), user);
        assertFalse(APJUserModel.userId().isEmpty());

        String deviceId = APJSDK.getDeviceId();
        String installId = APJSDK.getInstallId();
        assertTrue(deviceId.length() > 0 && installId.length() > 0);
        // The two ids must differ, and each later call must return the same value as the first.
        assertNotEquals(deviceId, installId);
        assertEquals(deviceId, APJSDK.getDeviceId());
        assertEquals(installId, APJSDK.getInstallId());
        assertEquals("4.0.6", APJSDK.getSDKVersion());

        // The default Robolectric build is not seen as an emulator. Setting an emulator-style
        // build fingerprint turns isEmulator true.
        assertFalse(APJSDK.isEmulator());
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertTrue(APJSDK.isEmulator());

        // Battery capacity 57 comes back from getElectricity as exactly 57f, since the delta is 0.
        shadowOf((BatteryManager) game.activity.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        assertEquals(57f, APJSDK.getElectricity(), 0f);

        ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments of newInstance are detailed state, network type, subtype 0, available true
        // and state. A TYPE_WIFI network maps to WiFi and TYPE_MOBILE to Mobile.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(APJNetworkState.WiFi, APJSDK.getNetworkState());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(APJNetworkState.Mobile, APJSDK.getNetworkState());
        // With no active network at all, the state is None.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(APJNetworkState.None, APJSDK.getNetworkState());
    }
}

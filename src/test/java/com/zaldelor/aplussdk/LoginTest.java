/*
 * Runs login flows the way a player would. Player helpers start and restart the game, type into
 * fields and check toasts, while game.await returns the callbacks the game hears. Tests begin from
 * Player.start or from registeredThenLoggedOut, which registers an email with password secret12,
 * logs out, clears the recorded calls and reopens the login dialog. The login dialog is detected
 * by its sign_in text in the current language, so the waits hold whatever language is set.
 */
package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvonia.apj.Game;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.ui.APJInputItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login at start, email and guest login, register and forgot password, on the SDK's dialogs against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
    @After
    public void clearToast()
    {
        // Each test ends with any toast cleared, so a later test's toast check starts from none.
        Player.clearToast();
    }

    private static void loginDialog()
    {
        // Waits until the screen shows the current language's sign_in text, which marks the login
        // dialog.
        Game.until("login dialog", () -> Game.screen().contains(APJLanguageUtil.getString("sign_in")));
    }

    /** A player who registered with this email (password secret12), logged out and sees the login dialog again. */
    private static Game registeredThenLoggedOut(String email) throws Exception
    {
        Game game = Player.start();
        APJSDK.startLogin(game.activity);
        loginDialog();
        Player.register(email, "secret12");
        game.await("onApjSDKLoginSuccess");
        APJSDK.logout();
        game.await("onApjSDKLogoutSuccess");
        // The register, login and logout callbacks are dropped, so the caller's first await hears
        // only what follows.
        game.calls.clear();
        APJSDK.startLogin(game.activity);
        loginDialog();
        return game;
    }

    @Test
    public void registerThenTokenLoginThenEmailLogin() throws Exception
    {
        Game game = Player.start();
        APJSDK.startLogin(game.activity);
        loginDialog();
        Player.register("reg@example.com", "secret12");
        // Registering reports onApjEmailRegisterSuccess with the email first, and then a separate
        // onApjSDKLoginSuccess.
        assertEquals("onApjEmailRegisterSuccess [reg@example.com]", game.await("onApjEmailRegisterSuccess"));
        // Player.user reads the user JSON from the success callback. An email account has
        // accountType 1, against 2 for a guest below.
        JSONObject made = Player.user(game.await("onApjSDKLoginSuccess"));
        assertEquals("reg@example.com", made.getString("email"));
        assertEquals(1, made.getInt("accountType"));
        assertTrue(APJSDK.isLogin());
        // A successful login closes every SDK dialog.
        assertTrue(Game.screen().isEmpty());

        // The game starts again: the stored user logs in by its token, without a dialog.
        Game again = Player.restart();
        APJSDK.startLogin(again.activity);
        // The token login returns the same userId as registration did.
        assertEquals(made.getString("userId"), Player.user(again.await("onApjSDKLoginSuccess")).getString("userId"));
        assertTrue(Game.screen().isEmpty());

        APJSDK.logout();
        again.await("onApjSDKLogoutSuccess");
        assertFalse(APJSDK.isLogin());
        again.calls.clear();
        APJSDK.startLogin(again.activity);
        loginDialog();
        Player.login("reg@example.com", "secret12");
        assertEquals(made.getString("userId"), Player.user(again.await("onApjSDKLoginSuccess")).getString("userId"));
        // The email last used for login is kept under Pre_Login_Email_Key.
        assertEquals("reg@example.com", APJLocalUtil.getGlobalString("Pre_Login_Email_Key", ""));
    }

    @Test
    public void aStaleTokenFallsBackToTheDialogWhereAGuestLogsIn() throws Exception
    {
        Game game = Player.start();
        // The stored user's token is one the server doesn't accept, so the token login made at
        // start fails.
        APJLocalUtil.saveGlobalString("APJ_User_Info_Key", "{\"userId\":\"1\",\"accessToken\":\"stale\"}");
        APJSDK.startLogin(game.activity);
        loginDialog();
        // The recorded calls are the assertion message, so an unexpected extra callback shows in
        // the failure.
        assertTrue(game.calls.toString(), game.calls.size() == 1);

        Game.tap(R.id.guest_img);
        JSONObject guest = Player.user(game.await("onApjSDKLoginSuccess"));
        assertEquals(2, guest.getInt("accountType"));
        // The current user of a guest login reports APJLoginType.Guest.
        assertEquals(APJLoginType.Guest, APJSDK.getCurrentUser().getCurrentLoginType());
        assertTrue(Game.screen().isEmpty());
    }

    @Test
    public void refusalsReachThePlayerAndTheGame() throws Exception
    {
        Game game = registeredThenLoggedOut("used@example.com");

        // Each row holds email, password, expected code and expected message. The server's
        // refusals (20002, 20001) and the local field checks (3111, 3112) reach the game through
        // the same callback. The text for 3112 comes from the language code table.
        String[][] refused = {{"used@example.com", "wrong12", "20002", "20002: wrong password"},
                {"nobody@example.com", "secret12", "20001", "20001: unknown email"},
                {"used@example", "secret12", "3111", "3111: Please enter a valid email address"},
                {"used@example.com", "short", "3112", APJLanguageUtil.getCodeString(3112)}};
        for (String[] r : refused)
        {
            game.calls.clear();
            Player.login(r[0], r[1]);
            assertEquals("onApjSDKLoginFail [" + r[2] + ", " + r[3] + "]", game.await("onApjSDKLoginFail"));
            // The same message must also be shown to the player as a toast.
            Player.toast(r[3]);
        }
        Player.clearToast();

        // Register: a used email gets no code; the field checks stop at the first bad field.
        Game.tap(R.id.register_tv);
        Player.type(R.id.email_item, "used@example.com");
        // code_bt inside code_item asks for a verification code. For an email already registered,
        // the server refuses it with 20003.
        Game.<APJInputItem>view(R.id.code_item).findViewById(R.id.code_bt).performClick();
        Player.toast("20003: email already used");
        Player.clearToast();
        // Each row holds email, code, password, repeat and expected code, and each fixes one more
        // field. So "used@" gives 3111, the code "12" gives 3113, the password "1" gives 3112, and
        // a repeat of "2" still gives 3112. A repeat of "secret13" against "secret12" gives 3114.
        String[][] fields = {{"used@", "12", "1", "2", "3111"}, {"new@example.com", "12", "1", "2", "3113"},
                {"new@example.com", "123456", "1", "2", "3112"}, {"new@example.com", "123456", "secret12", "2", "3112"},
                {"new@example.com", "123456", "secret12", "secret13", "3114"}};
        for (String[] f : fields)
        {
            Player.type(R.id.email_item, f[0]);
            Player.type(R.id.code_item, f[1]);
            Player.type(R.id.password_item, f[2]);
            Player.type(R.id.password_item_again, f[3]);
            Game.tap(R.id.submit_tv);
            Player.toast(APJLanguageUtil.getCodeString(Integer.parseInt(f[4])));
            Player.clearToast();
        }
        // Every field now passes the local checks, so the code "123456" reaches the server, which
        // refuses it with 20004.
        Player.type(R.id.password_item_again, "secret12");
        Game.tap(R.id.submit_tv);
        Player.toast("20004: wrong verify code");
        Player.clearToast();
        // Back on the login dialog for the last check.
        Game.tap(R.id.back_img);

        // A server that can't be reached.
        Player.config().put("serverHost", Player.closedHost());
        game.calls.clear();
        Player.login("used@example.com", "secret12");
        // -1000 is the code for a request that never reaches the server, and its text comes from
        // the language code table.
        String failed = APJLanguageUtil.getCodeString(-1000);
        assertEquals("onApjSDKLoginFail [-1000, " + failed + "]", game.await("onApjSDKLoginFail"));
        Player.toast(failed);
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception
    {
        Game game = registeredThenLoggedOut("forgot@example.com");

        // The forgot-password dialog refuses a code request for an unregistered email with 20001.
        Game.tap(R.id.forgot_tv);
        Player.type(R.id.email_item, "nobody@example.com");
        Game.<APJInputItem>view(R.id.code_item).findViewById(R.id.code_bt).performClick();
        Player.toast("20001: unknown email");
        // Player.fill completes the reset for the registered email with the new password better34,
        // which ends in the success toast.
        Player.fill("forgot@example.com", "better34");
        Player.toast(APJLanguageUtil.getString("operate_success"));

        // After the reset the old password is refused with 20002, and only better34 logs in.
        Player.login("forgot@example.com", "secret12");
        assertEquals("onApjSDKLoginFail [20002, 20002: wrong password]", game.await("onApjSDKLoginFail"));
        Player.login("forgot@example.com", "better34");
        assertEquals("forgot@example.com", Player.user(game.await("onApjSDKLoginSuccess")).getString("email"));
    }
}

/*
 * Robolectric flows through the APJ SDK's account center, driven by the Game and Player helpers
 * against the test server. In the first flow, a guest links an email account; after logout,
 * logging in with that email returns the guest's user id. In the second, an email account changes
 * its email with codes sent to both addresses, then changes its password after one refused code.
 * It is then deleted through two confirmations that also log it out. The third logs in with isCR
 * set, checks that center, and then checks role sync for uploads and skipped repeats. Each step
 * taps views by id and waits for a named game callback, and the toast is cleared after every test.
 */
package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velvonia.apj.Game;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJAccountType;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apjserver.APJServer;

/** The account centers and what they lead to, logout, delete and the role sync. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
    @After
    public void clearToast()
    {
        // Clears any toast left on screen so the next test's toast checks start from nothing.
        Player.clearToast();
    }

    private static void center(Game game)
    {
        // Game.idle lets the opened center settle before callers inspect or tap the screen.
        APJSDK.openAccountCenter(game.activity);
        Game.idle();
    }

    private static String last(Game game)
    {
        // Returns the newest recorded game callback. With no calls recorded, the index is 0 - 1 =
        // -1 and get throws.
        return game.calls.get(game.calls.size() - 1);
    }

    @Test
    public void aGuestLinksANewApjAccountFromItsCenter() throws Exception
    {
        Game game = Player.start();
        center(game);
        Game.tap(R.id.guest_img);
        // The guest's user id is kept so the last login can prove that the linked email account is
        // the same user.
        String guestId = Player.user(game.await("onApjSDKLoginSuccess")).getString("userId");

        center(game);
        assertTrue(Game.screen().contains(APJLanguageUtil.getString("guest_account")));
        Game.tap(R.id.link_tv);
        Player.fill("linked@example.com", "secret12");
        Player.toast(APJLanguageUtil.getString("operate_success"));
        APJUserModel user = APJSDK.getCurrentUser();
        assertEquals(APJAccountType.APJ, user.getAccountType());
        assertEquals("linked@example.com", user.getUserEmail());

        // The guest's center under the page gives way to the linked account's center.
        Game.until("the linked account's center", () -> Game.screen().contains("linked@example.com"));
        assertFalse(Game.screen().contains(APJLanguageUtil.getString("guest_account")));
        assertFalse(Game.screen().contains(APJLanguageUtil.getString("link_apj")));
        Game.tap(R.id.logout_tv);
        game.await("onApjSDKLogoutSuccess");
        assertFalse(APJSDK.isLogin());
        Player.clearToast();
        // After logout and with the toast cleared, no SDK view may remain; the assertion message
        // lists whatever is still on screen.
        assertTrue(Game.screen().toString(), Game.screen().isEmpty());

        game.calls.clear();
        APJSDK.startLogin(game.activity);
        Player.login("linked@example.com", "secret12");
        // The email login must return the old guest id, showing that linking kept the account
        // instead of creating a new one.
        assertEquals(guestId, Player.user(game.await("onApjSDKLoginSuccess")).getString("userId"));
    }

    @Test
    public void anApjAccountChangesEmailAndPasswordThenIsDeleted() throws Exception
    {
        Game game = Player.start();
        APJSDK.startLogin(game.activity);
        Player.register("old@example.com", "secret12");
        game.await("onApjSDKLoginSuccess");

        center(game);
        assertTrue(Game.screen().contains("old@example.com"));
        Game.tap(R.id.change_email_tv);
        // Changing the email needs one code sent to the old address and another to the new one;
        // each Player.sendCode result is typed into its own field.
        Player.type(R.id.ole_email_code_item, Player.sendCode(R.id.ole_email_code_item, "old@example.com"));
        Player.type(R.id.new_email_item, "new@example.com");
        Player.type(R.id.new_email_code_item, Player.sendCode(R.id.new_email_code_item, "new@example.com"));
        Game.tap(R.id.submit_tv);
        Player.toast(APJLanguageUtil.getString("operate_success"));
        assertEquals("new@example.com", APJSDK.getCurrentUser().getUserEmail());
        // Both the stored user and the center's email field must show the new address, and the old
        // one must be gone from the screen.
        assertEquals("new@example.com", Game.<TextView>view(R.id.email_tv).getText().toString());
        assertFalse(Game.screen().contains("old@example.com"));
        Player.clearToast();

        Game.tap(R.id.change_pwd_tv);
        // The fixed code 123456 is tried first and refused with error 20004; the same form is then
        // resubmitted with a real code.
        Player.type(R.id.code_item, "123456");
        Player.type(R.id.password_item, "better34");
        Player.type(R.id.password_item_again, "better34");
        Game.tap(R.id.submit_tv);
        Player.toast("20004: wrong verify code");
        Player.type(R.id.code_item, Player.sendCode(R.id.code_item, "new@example.com"));
        Game.tap(R.id.submit_tv);
        Player.toast(APJLanguageUtil.getString("operate_success"));

        Game.tap(R.id.logout_tv);
        game.await("onApjSDKLogoutSuccess");
        game.calls.clear();
        APJSDK.startLogin(game.activity);
        // Logging in with the new email and the new password proves both changes reached the
        // server.
        Player.login("new@example.com", "better34");
        game.await("onApjSDKLoginSuccess");

        // Delete: cancel leaves the account; two confirmations delete it, log out and tell the game.
        center(game);
        Game.tap(R.id.delete_account_tv);
        Game.tap(R.id.cancel_bt);
        assertFalse(Game.screen().contains(APJLanguageUtil.getString("delete_account_content")));
        Game.tap(R.id.delete_account_tv);
        Game.tap(R.id.confirm_bt);
        // The first confirm only leads to a second prompt, and the user stays logged in until that
        // prompt is confirmed too.
        assertTrue(Game.screen().contains(APJLanguageUtil.getString("second_apply_content")));
        assertTrue(APJSDK.isLogin());
        Game.tap(R.id.confirm_bt);
        game.await("onApjSDKAccountDeleteSuccess");
        // Deletion sends its own callback and also the logout callback; contains is used because
        // their order is not fixed here.
        assertTrue(game.calls.contains("onApjSDKLogoutSuccess"));
        assertFalse(APJSDK.isLogin());

        game.calls.clear();
        APJSDK.startLogin(game.activity);
        Player.login("new@example.com", "better34");
        // The deleted email is unknown to the server, so login fails with the answer in the form
        // [code, code: message], here 20001.
        assertEquals("onApjSDKLoginFail [20001, 20001: unknown email]", game.await("onApjSDKLoginFail"));
    }

    @Test
    public void crModeLoginAndCenterThenTheRoleSync() throws Exception
    {
        Game game = Player.start();
        APJServer server = Game.server();
        // Player.config is changed in place to turn on the CR variant for this login and center.
        // It is set back to false once the center is closed.
        Player.config().put("isCR", true);
        APJSDK.startLogin(game.activity);
        Game.tap(R.id.guest_layout);
        String userId = Player.user(game.await("onApjSDKLoginSuccess")).getString("userId");
        center(game);
        Game.view(R.id.cr_view);
        Game.tap(R.id.close_img);
        assertTrue(Game.screen().isEmpty());
        Player.config().put("isCR", false);

        APJSDK.syncRoleInfo("acc1", "s1", "Server One", "r1", "Mia", "5");
        // Sync answers the game at once with success and the device info, before the upload is
        // done, so the server is polled below.
        assertEquals("onApjSDKSyncRoleInfoResult [true, success, " + APJDeviceUtil.getDeviceInfo() + "]", last(game));
        // Waits until the server holds role r1 and a non-empty local value is stored under the key
        // r1, before the fields are read.
        Game.until("role r1 upload", () -> server.role(userId, "s1", "r1") != null && !APJLocalUtil.getGlobalString("r1", "").isEmpty());
        JSONObject r1 = server.role(userId, "s1", "r1");
        assertEquals("Mia", r1.getString("gRoleName"));
        assertEquals("Server One", r1.getString("gServerName"));

        // The same role again is not sent; another role and a new level are.
        r1.put("seen", true);
        // This call repeats r1 exactly. The seen marker just put on the server's record survives
        // only if r1 is not uploaded again.
        APJSDK.syncRoleInfo("acc1", "s1", "Server One", "r1", "Mia", "5");
        APJSDK.syncRoleInfo("acc1", "s1", "Server One", "r2", "Kai", "1");
        // Once r2 has arrived, r1 still carrying the marker shows that the identical repeat was
        // skipped.
        Game.until("role r2 upload", () -> server.role(userId, "s1", "r2") != null);
        assertTrue(server.role(userId, "s1", "r1").has("seen"));
        APJSDK.syncRoleInfo("acc1", "s1", "Server One", "r1", "Mia", "6");
        // Level 6 differs from the level 5 sent before, so r1 is uploaded again and replaces the
        // marked record.
        Game.until("role r1 upload again", () -> !server.role(userId, "s1", "r1").has("seen"));

        // An empty role name makes sync report false with null in the last field, and no r3 record
        // reaches the server.
        APJSDK.syncRoleInfo("acc1", "s1", "Server One", "r3", "", "1");
        assertTrue(last(game), last(game).startsWith("onApjSDKSyncRoleInfoResult [false, ") && last(game).endsWith(", null]"));
        assertNull(server.role(userId, "s1", "r3"));
    }
}

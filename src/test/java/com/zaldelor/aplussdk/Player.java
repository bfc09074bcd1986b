package com.zaldelor.aplussdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.velvonia.apj.Game;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.language.APJLanguageType;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.ui.APJInputItem;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;

/** What a player does on the SDK's account dialogs, for the login and account tests. */
final class Player
{
    static void type(int id, String text)
    {
        Game.<APJInputItem>view(id).setText(text);
    }

    static void toast(String text)
    {
        Game.until("toast " + text, () -> Game.screen().contains(text));
    }

    /** Taps the item's send-code button, waits for its count-down and returns the code the server mailed. */
    static String sendCode(int itemId, String email) throws Exception
    {
        TextView button = Game.<APJInputItem>view(itemId).findViewById(R.id.code_bt);
        button.performClick();
        Game.until("code count-down", () -> button.getText().toString().matches("\\d+s"));
        return Game.server().lastCode(email);
    }

    /** Register dialog from the login dialog, filled and sent. */
    static void register(String email, String password) throws Exception
    {
        Game.tap(R.id.register_tv);
        fill(email, password);
    }

    /** The open page's email, mailed code and password fields (twice), filled and sent. */
    static void fill(String email, String password) throws Exception
    {
        type(R.id.email_item, email);
        type(R.id.code_item, sendCode(R.id.code_item, email));
        type(R.id.password_item, password);
        type(R.id.password_item_again, password);
        Game.tap(R.id.submit_tv);
    }

    static void login(String email, String password)
    {
        type(R.id.email_item, email);
        type(R.id.password_item, password);
        Game.tap(R.id.sign_in_tv);
    }

    /** The game started with the server stand-in, its agreement accepted. */
    static Game start() throws Exception
    {
        Game game = new Game();
        Game.server();
        return game.init();
    }

    /** The game started again in the same install: the agreement is already accepted. */
    static Game restart()
    {
        Game game = new Game();
        APJSDK.initSDK(game.activity, APJLanguageType.EN, game.callback);
        game.await("onApjSDKInitSuccess");
        return game;
    }

    /** The user a login-success call carried. */
    static JSONObject user(String call) throws Exception
    {
        return new JSONObject(call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1));
    }

    /** The config the SDK read, which tests may change (isCR, serverHost) until the next init. */
    static JSONObject config()
    {
        return ReflectionHelpers.getField(APJHttp.getSdkParam(), "config");
    }

    static String closedHost() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Lets the shared toast time out, so the next test's toast is a new dialog. */
    static void clearToast()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}

package com.velvonia.apj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroto.panda.UnityPlayerActivity;
import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.language.APJLanguageType;
import com.zaldelor.aplussdk.base.network.APJUrls;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.network.wrapper.APJSDKCallback;
import com.zaldelor.aplussdk.base.ui.APJBaseFragment;
import com.zaldelor.aplussdk.base.third.APJThirdManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import apjserver.APJServer;

/**
 * The game scripts' part: Android starts UnityPlayerActivity, the game hands APJSDK a callback that
 * prints and keeps each call, and taps the SDK's screens as a player would.
 */
public class Game
{
    private static APJServer server;

    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final UnityPlayerActivity activity;
    public final APJSDKCallback callback = (APJSDKCallback) Proxy.newProxyInstance(APJSDKCallback.class.getClassLoader(),
            new Class[]{APJSDKCallback.class}, (proxy, method, args) -> {
                String call = method.getName() + (args == null ? "" : " " + Arrays.deepToString(args));
                System.out.println("<< " + call);
                calls.add(call);
                return null;
            });

    public Game()
    {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // A new process: the SDK's application is this one, nothing is initialised or logged in.
        APJDeviceUtil.application = activity.getApplication();
        ReflectionHelpers.setStaticField(APJHttp.class, "initSuccess", false);
        ReflectionHelpers.setStaticField(APJUserModel.class, "current", null);
        ReflectionHelpers.setStaticField(APJThirdManager.class, "isInited", false);
        ReflectionHelpers.setStaticField(APJThirdManager.class, "fbShareDialog", null);
        APJDeviceUtil.currentActivity = null;
    }

    /** Starts the server stand-in once, on the port of the config's server host, and points the CR addresses at it. */
    public static APJServer server() throws Exception
    {
        if (server == null)
        {
            APJInitParam param = APJInitParam.getConfigParam();
            String host = param.getServerHost();
            server = APJServer.start(URI.create(host).getPort(), param.getAppChannelSecret());
            APJUrls.CRRefreshTokenUrl_CR = host + APJServer.CR_TOKEN_PATH;
            APJUrls.CrVipNotifyUrl_CR = host + APJServer.CR_VIP_PATH;
        }
        return server;
    }

    /** initSDK, then ticks both boxes of the agreement and confirms. */
    public Game init()
    {
        APJSDK.initSDK(activity, APJLanguageType.EN, callback);
        idle();
        tap(R.id.check_license_img);
        tap(R.id.check_policy_img);
        tap(R.id.confirm_bt);
        await("onApjSDKInitSuccess");
        return this;
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the callback named has been heard (10 s at most); returns that call. */
    public String await(String name)
    {
        String[] heard = new String[1];
        until(name, () -> (heard[0] = calls.stream().filter(c -> c.startsWith(name)).findFirst().orElse(null)) != null);
        return heard[0];
    }

    /** Runs the main looper until done (10 s at most). */
    public static void until(String what, BooleanSupplier done)
    {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        if (!done.getAsBoolean()) throw new AssertionError(what + " not seen; on screen " + screen());
    }

    /** The view with this id on the newest shown dialog that has it. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(int id)
    {
        idle();
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = dialogs.size() - 1; i >= 0; i--)
        {
            Dialog dialog = dialogs.get(i);
            View view = dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view != null) return (T) view;
        }
        throw new AssertionError("no view " + id + " on screen: " + screen());
    }

    /** A player's tap, never within the dialogs' 500 ms guard against double taps. */
    public static void tap(int id)
    {
        ReflectionHelpers.setStaticField(APJBaseFragment.class, "PreTapTime", 0L);
        view(id).performClick();
        idle();
    }

    /** The texts on the dialogs that are showing, newest last. */
    public static List<String> screen()
    {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            if (dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts)
    {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}

/*
 * Exercises APJPayWrapper's purchase path against Play Billing objects reached by reflection: the
 * billing client's listener, the flow params it launched, and its list of owned purchases. start
 * builds a new process with the wrapper singleton reset and the root flag cleared, logs in and
 * syncs a role. buy then waits for the payment callback and clears the recorded calls. Purchases
 * are built as Play JSON signed with a test RSA key read from a resource, so the SDK's signature
 * check accepts them unless the signature covers other data. The tests cover refusal order, the
 * Japanese age check, upload and finishing of paid and recovered purchases, a CR subscription,
 * product queries and the signature check itself.
 */
package com.zaldelor.aplussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.velvonia.apj.Game;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.network.APJUrls;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.network.wrapper.APJSDKCallback;
import com.zaldelor.aplussdk.base.payment.APJBillingSecurity;
import com.zaldelor.aplussdk.base.payment.APJPayWrapper;
import com.zaldelor.aplussdk.base.payment.APJProductModel;
import com.zaldelor.aplussdk.base.ui.activity.APJLoginCallbackActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/**
 * instrumentedPackages makes Robolectric instrument the SDK's com.zaldelor.aplussdk.base.common
 * package, so the shadow's isRooted can replace the one in APJDeviceUtil.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentTest.ShadowRootCheck.class, instrumentedPackages = "com.zaldelor.aplussdk.base.common")
public class PaymentTest
{
    /** The device's root check: a test says whether the device is rooted. */
    @Implements(APJDeviceUtil.class)
    public static class ShadowRootCheck
    {
        /**
         * Read on every isRooted call. start resets it to false, and a test may set it mid-flow.
         */
        static boolean rooted;

        @Implementation
        protected static boolean isRooted()
        {
            return rooted;
        }
    }

    /** A new process with the game initialised, logged in with this login button and, unless noRole, the role synced. */
    static Game start(int login, boolean noRole) throws Exception
    {
        // The wrapper singleton is nulled, so each start builds the wrapper anew, with a new
        // billing client.
        ReflectionHelpers.setStaticField(APJPayWrapper.class, "singleton", null);
        ShadowRootCheck.rooted = false;
        Game game = new Game();
        Game.server();
        game.init();
        APJSDK.startLogin(game.activity);
        // login is the view id of the login button to tap, such as R.id.guest_img or R.id.cr_img.
        Game.tap(login);
        // The CR sign-in in the browser tab comes back through the crcr link.
        if (login == R.id.cr_img) Robolectric.buildActivity(APJLoginCallbackActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("crcrsamplecrclient://auth?code=" + Game.server().newCrAuthCode("cr-vip-1")))).setup();
        game.await("onApjSDKLoginSuccess");
        // The arguments are account, server id, server name, role id, role name and level. They
        // match the ids that buy passes.
        if (!noRole) APJSDK.syncRoleInfo("acc-1", "srv-1", "Server 1", "role-1", "Hero", "10");
        return game;
    }

    static String heard(Game game, String name)
    {
        // Waits for the first recorded call that starts with name, then clears the calls so the
        // next wait can't match it.
        String call = game.await(name);
        game.calls.clear();
        return call;
    }

    static void birthday(Game game, String date)
    {
        APJSDK.setBirthday(date);
        // setBirthday reports through onApjCheckBirthdayResult. The wait keeps that result from
        // being heard by the next buy.
        heard(game, "onApjCheckBirthdayResult");
    }

    /** The game buys; returns the payment callback heard. */
    static String buy(Game game, String productId)
    {
        game.calls.clear();
        // The CP order id is "cp-" plus the product id, which a successful payment returns as its
        // third value.
        APJSDK.buyProduct(productId, "acc-1", "srv-1", "role-1", "cp-" + productId, "", "", "ext");
        return heard(game, "onApjSDKPayment");
    }

    static String fail(int code)
    {
        // Only the prefix up to the code, since each failure text differs; for example fail(4001)
        // gives "onApjSDKPaymentFail [4001, ".
        return "onApjSDKPaymentFail [" + code + ", ";
    }

    static String sign(String data) throws Exception
    {
        // The PKCS#8 private key is stored as Base64. The MIME decoder skips line breaks inside
        // it.
        String key = new String(PaymentTest.class.getResourceAsStream("/billing_test_key.b64").readAllBytes(), StandardCharsets.US_ASCII);
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key))));
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        // The result is a Base64 SHA1withRSA signature over the UTF-8 bytes of data.
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** A paid purchase as Play hands it over, signed with the test key (or over other data when forged). */
    static Purchase paid(String productId, String apjOrderId, String cpOrderId, boolean forged) throws Exception
    {
        String token = UUID.randomUUID().toString();
        String json = new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.velvonia.apj").put("productId", productId)
                .put("purchaseToken", token).put("purchaseState", 0).put("acknowledged", false)
                .put("obfuscatedProfileId", apjOrderId).put("obfuscatedAccountId", cpOrderId).toString();
        // When forged, the signature covers the JSON plus a trailing space, so it doesn't verify
        // against the JSON handed over.
        return new Purchase(json, sign(forged ? json + " " : json));
    }

    static BillingClient billing()
    {
        return ReflectionHelpers.getField(APJPayWrapper.getInstance(), "billingClient");
    }

    static List<Purchase> owned()
    {
        // The billing client's list of owned purchases. Tests add to it and check its size to see
        // what the SDK finished.
        return ReflectionHelpers.getField(billing(), "owned");
    }

    static boolean logged(String text)
    {
        return ShadowLog.getLogsForTag("APJSDKLogger").stream().anyMatch(log -> log.msg.contains(text));
    }

    /** From now on the player pays: Play hands over the purchase with the order ids the flow was opened with. */
    static PurchasesUpdatedListener playerPays()
    {
        // The SDK's own listener is kept, and a replacement is installed that ignores its
        // arguments. The replacement builds a paid purchase for the launched flow's first product
        // and order ids, adds it to owned, and hands it to the SDK with an OK result.
        PurchasesUpdatedListener sdk = ReflectionHelpers.getField(billing(), "listener");
        ReflectionHelpers.setField(billing(), "listener", (PurchasesUpdatedListener) (result, none) -> {
            try
            {
                BillingFlowParams flow = ReflectionHelpers.getField(billing(), "launched");
                List<?> products = ReflectionHelpers.getField(flow, "productDetailsParamsList");
                ProductDetails details = ReflectionHelpers.getField(products.get(0), "productDetails");
                Purchase purchase = paid(details.getProductId(), ReflectionHelpers.getField(flow, "obfuscatedProfileId"), ReflectionHelpers.getField(flow, "obfuscatedAccountId"), false);
                owned().add(purchase);
                sdk.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Arrays.asList(purchase));
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        // Returns the SDK's listener, so a test can feed it purchases directly.
        return sdk;
    }

    @Test
    public void buyRefusalsComeInTheirOrder() throws Exception
    {
        Game game = start(R.id.guest_img, true);
        // Nothing synced, no birthday, billing not yet connected: the role sync is asked first.
        assertTrue(buy(game, "gem_small").startsWith(fail(APJPayWrapper.NoSyncRoleInfo)));
        APJSDK.syncRoleInfo("acc-1", "srv-1", "Server 1", "role-1", "Hero", "10");
        // Once the role is synced, the missing birthday is the next refusal.
        assertTrue(buy(game, "gem_small").startsWith(fail(APJPayWrapper.NotSetBirghday)));
        birthday(game, "2015-01-01");
        // A 2015 birthday is refused as not adult.
        assertTrue(buy(game, "gem_small").startsWith(fail(APJPayWrapper.NotAdultCode)));
        birthday(game, "1990-01-01");
        // A CR product bought after a guest login needs a CR login first.
        assertTrue(buy(game, "cr_vip_monthly").startsWith(fail(APJPayWrapper.NeedCrLogin)));
        ShadowRootCheck.rooted = true;
        // On a rooted device, buying is refused with NotSupport.
        assertTrue(buy(game, "gem_small").startsWith(fail(APJPayWrapper.NotSupport)));
        // A billing service not yet connected (-1 + 4000) comes before the root check.
        ReflectionHelpers.setStaticField(APJPayWrapper.class, "singleton", null);
        assertTrue(buy(game, "gem_small").startsWith(fail(3999)));
        // An id Play does not know, once the new connection is up: an empty OK answer (0 + 4000).
        ShadowRootCheck.rooted = false;
        // The main looper runs, so the new billing connection completes before the next buy.
        Game.idle();
        assertTrue(buy(game, "gem_none").startsWith(fail(4000)));
    }

    @Test
    public void japanBuyAsksTheBirthdayThenChecksTheLimitThenBuys() throws Exception
    {
        Game game = start(R.id.guest_img, false);
        JSONObject config = Player.config();
        // The Japanese age limit is on and the CR age limit off, so the age dialog appears during
        // the purchase.
        config.put("openJapanAgeLimit", true).put("isCREnableAgeLimit", false);
        APJSDK.buyProduct("gem_small", "acc-1", "srv-1", "role-1", "cp-jp", "", "", "ext");
        // Polls up to 500 × 20 ms, about 10 s, for the age dialog's Japanese title, since it
        // appears after background work.
        for (int i = 0; i < 500 && !Game.screen().contains("年齢確認"); i++) { Thread.sleep(20); Game.idle(); }
        // The birthday is typed as year and month, as six digits.
        Game.<EditText>view(R.id.age_et).setText("199001");
        Game.tap(R.id.submit_age_img);
        // The entered value is shown back for confirmation before confirm_bt is tapped.
        assertTrue(Game.screen().toString().contains("199001"));
        Game.tap(R.id.confirm_bt);
        // Birthday saved, limit passed: the purchase again, to Play, which ends unpaid (USER_CANCELED 1 + 4000).
        assertTrue(heard(game, "onApjSDKPayment").startsWith(fail(4001)));
        // The CreateOrder request is logged with its parameters, and they carry this purchase's CP
        // order id.
        assertTrue(logged(APJUrls.CreateOrder + "\nparam: ") && logged("\"cpOrderId\":\"cp-jp\""));
        // $0.99 goes to the order as 99: price × 100, rounded up.
        assertTrue(logged("\"playerOrderAmount\":99,") || logged("\"playerOrderAmount\":99}"));
    }

    @Test
    public void paidPurchasesAreCheckedUploadedAndFinished() throws Exception
    {
        Game game = start(R.id.guest_img, false);
        birthday(game, "1990-01-01");
        PurchasesUpdatedListener sdk = playerPays();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        // Success carries the product id, a 36-character hex-and-dash order id and the CP order
        // id.
        assertTrue(buy(game, "gem_small").matches("onApjSDKPaymentSuccess \\[gem_small, [-0-9a-f]{36}, cp-gem_small]"));
        assertTrue(logged("acknowledge: gem_small  code = 0"));
        // The one-time product is acknowledged with code 0 and no longer owned.
        assertTrue(owned().isEmpty());

        assertTrue(buy(game, "sub_monthly").matches("onApjSDKPaymentSuccess \\[sub_monthly, [-0-9a-f]{36}, cp-sub_monthly]"));
        assertTrue(logged("acknowledge: sub_monthly  code = 0"));
        // The subscription is acknowledged but stays owned, so one purchase remains.
        assertEquals(1, owned().size());

        sdk.onPurchasesUpdated(ok, Arrays.asList(paid("gem_large", "", "", true)));
        // A purchase whose signature covers other data is refused with 13026.
        assertTrue(heard(game, "onApjSDKPayment").startsWith(fail(13026)));

        // A purchase paid while the game was away, its order lost: back in the game, the resumed activity
        // has the SDK find it and open a recommended order.
        owned().add(paid("gem_large", "", "", false));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game.activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game.activity);
        // With no order ids in the purchase, the recovered order's CP id is "gp-" plus 16 hex
        // digits.
        assertTrue(heard(game, "onApjSDKPayment").matches("onApjSDKPaymentSuccess \\[gem_large, [-0-9a-f]{36}, gp-[0-9a-f]{16}]"));
        // The recovered gem_large is finished, leaving only the subscription.
        assertEquals(1, owned().size());

        // Paid while the network is down: the upload fails, the purchase stays unfinished, and the next
        // resume uploads it.
        JSONObject online = Player.config();
        // A copy of the config points at a closed host, so the live config can be restored
        // afterwards.
        JSONObject offline = new JSONObject(online.toString()).put("serverHost", Player.closedHost());
        PurchasesUpdatedListener pays = ReflectionHelpers.getField(billing(), "listener");
        // The switch to offline happens only when Play reports the payment, so the order is still
        // created online and only the upload fails.
        ReflectionHelpers.setField(billing(), "listener", (PurchasesUpdatedListener) (result, none) -> {
            ReflectionHelpers.setField(APJHttp.getSdkParam(), "config", offline);
            pays.onPurchasesUpdated(result, none);
        });
        assertTrue(buy(game, "gem_small").startsWith("onApjSDKPaymentFail ["));
        // The unfinished gem_small stays owned next to the subscription.
        assertEquals(2, owned().size());
        ReflectionHelpers.setField(APJHttp.getSdkParam(), "config", online);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game.activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game.activity);
        // The wait names the product in its prefix, so only gem_small's success callback matches.
        assertTrue(game.await("onApjSDKPaymentSuccess [gem_small").matches("onApjSDKPaymentSuccess \\[gem_small, [-0-9a-f]{36}, cp-gem_small]"));
        assertEquals(1, owned().size());
    }

    @Test
    public void crVipSubscriptionIsReportedToCrBeforeItIsAcknowledged() throws Exception
    {
        Game game = start(R.id.cr_img, false);
        birthday(game, "1990-01-01");
        playerPays();
        assertTrue(buy(game, "cr_vip_monthly").startsWith("onApjSDKPaymentSuccess [cr_vip_monthly, "));
        // Polls up to about 10 s, since the CR subscription's acknowledge may be logged after the
        // success callback.
        for (int i = 0; i < 500 && !logged("acknowledge: cr_vip_monthly  code = 0"); i++) { Thread.sleep(20); Game.idle(); }
        assertTrue(logged("acknowledge: cr_vip_monthly  code = 0"));
    }

    @Test
    public void queryProductInfoAndPrices() throws Exception
    {
        Game game = start(R.id.guest_img, false);
        List<APJProductModel> products = new ArrayList<>();
        APJSDKCallback callback = game.callback;
        // A proxy wraps the game's callback. It collects the products from each query success and
        // then passes every call on unchanged.
        APJHttp.setSdkCallback((APJSDKCallback) Proxy.newProxyInstance(APJSDKCallback.class.getClassLoader(), new Class[]{APJSDKCallback.class}, (proxy, method, args) -> {
            if (method.getName().equals("onApjSDKQueryProductSuccess")) products.addAll((List<APJProductModel>) args[0]);
            return method.invoke(callback, args);
        }));
        // One-time, one pricing phase, two phases (the price after the free trial).
        APJSDK.queryProductInfo(new ArrayList<>(Arrays.asList("gem_small", "", "gem_large")));
        heard(game, "onApjSDKQueryProductSuccess");
        APJSDK.queryProductInfo(new ArrayList<>(Arrays.asList("sub_monthly", "cr_vip_monthly")));
        heard(game, "onApjSDKQueryProductSuccess");
        // A subscription in the list makes every id a subscription: the one-time id is not found.
        APJSDK.queryProductInfo(new ArrayList<>(Arrays.asList("gem_small", "sub_monthly")));
        heard(game, "onApjSDKQueryProductSuccess");
        // Five products from three queries. The empty id yields nothing, giving 2 + 2 + 1.
        String[] expected = {"gem_small 0.99 $0.99", "gem_large 9.99 $9.99", "sub_monthly 4.99 $4.99", "cr_vip_monthly 7.99 $7.99", "sub_monthly 4.99 $4.99"};
        assertEquals(expected.length, products.size());
        for (int i = 0; i < expected.length; i++)
        {
            APJProductModel p = products.get(i);
            assertEquals(expected[i], p.getProductId() + " " + p.getPriceAmountMicros() + " " + p.getFormattedPrice());
            assertEquals("USD", p.getPriceCurrencyCode());
        }

        APJSDK.queryProductInfo(new ArrayList<>(Arrays.asList("nothing")));
        // An id Play doesn't know fails the query with 5112.
        assertTrue(heard(game, "onApjSDKQueryProduct").startsWith("onApjSDKQueryProductFail [5112, "));
        ReflectionHelpers.setStaticField(APJPayWrapper.class, "singleton", null);
        APJSDK.queryProductInfo(new ArrayList<>(Arrays.asList("gem_small")));
        // With the singleton reset and no billing connection yet, the query fails with -1000.
        assertTrue(heard(game, "onApjSDKQueryProduct").startsWith("onApjSDKQueryProductFail [-1000, "));
    }

    @Test
    public void billingSignatureCheck() throws Exception
    {
        // Only a Game is built; no login or init runs before the signature checks.
        new Game();
        String key = APJInitParam.getConfigParam().getGoogleBase64Key();
        Purchase good = paid("gem_small", "o", "c", false), forged = paid("gem_small", "o", "c", true);
        // The key is the Base64 public key from the SDK's config, which must pair with the test
        // private key used in sign.
        assertTrue(APJBillingSecurity.verifyPurchase("gem_small", key, good.getOriginalJson(), good.getSignature()));
        assertFalse(APJBillingSecurity.verifyPurchase("gem_small", key, forged.getOriginalJson(), forged.getSignature()));
        // An empty signature is refused.
        assertFalse(APJBillingSecurity.verifyPurchase("gem_small", key, good.getOriginalJson(), ""));
        // A Base64 value that wasn't made with the test key is refused.
        assertFalse(APJBillingSecurity.verifyPurchase("gem_small", key, good.getOriginalJson(), "bm90IGEgc2lnbmF0dXJl"));
    }
}

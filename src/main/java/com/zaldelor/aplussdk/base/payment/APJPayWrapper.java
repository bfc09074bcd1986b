/*
 * Wraps Google Play Billing for the SDK as a lazily created singleton that connects one
 * BillingClient, looks up product details, runs a purchase and settles it. A purchase runs
 * buyProduct's local checks, then getProductDetail, then APJHttp.createOrder, then
 * launchGooglePay; Play then answers in onPurchasesUpdated, and uploadProduct sends the purchase
 * to the server before finishPurchase acknowledges or consumes it. Purchases still owned are
 * fetched by checkPurchase after each successful connect and on onResume, and they enter the same
 * upload path. The pending order fields, the _isProcessing flag and the token set are shared by
 * all these callbacks; hideLoading resets part of that state. Failures reach the SDK callback
 * through processFail.
 */
package com.zaldelor.aplussdk.base.payment;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.common.APJProductDetailCallback;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.network.wrapper.APJOrderListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJUploadPurchaseListener;
import com.zaldelor.aplussdk.base.third.APJThirdManager;
import com.zaldelor.aplussdk.base.ui.APJLoading;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.singular.sdk.Singular;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Registered as the BillingClient listener in the constructor, so every purchase result from Play
 * arrives in onPurchasesUpdated.
 */
public class APJPayWrapper implements PurchasesUpdatedListener {
    /**
     * Public failure codes passed to processFail, which sends them with APJLanguageUtil text to
     * onApjSDKPaymentFail; NotSupport is the code used when the device check reports root.
     */
    public static int NotSupport = 5102;
    /**
     * Reported by onPurchasesUpdated for each returned purchase whose state is not PURCHASED.
     */
    public static int PendingCode = 13032;
    public static int NeedCrLogin = 5107;
    public static int NoSyncRoleInfo = 5108;
    public static int NotAdultCode = 5109;
    public static int NotSetBirghday = 5110;
    /**
     * Used only by createTuiJianOrder when no saved account info exists; it goes through
     * uploadError, so the reported code is 5111 + 4000 = 9111.
     */
    private static int DiaoDanCode = 5111;
    /**
     * Reported when the product query succeeds but returns an empty list.
     */
    private static int QueryListError = 5112;

    public static int PaymentLimitedCode = 5201;

    // Static
    private static volatile APJPayWrapper singleton = null;

    // ######### Data #########
    private final int TotalCount = 5;
    /**
     * Offset added to Play response codes before they are reported, e.g. USER_CANCELED (1) becomes
     * 4001, which processFail logs as a cancel event.
     */
    private final int StartNum = 4000;
    /**
     * Built once in the constructor and never replaced; reconnects reuse this same client.
     */
    private BillingClient billingClient;
    /**
     * Counts reconnect attempts after disconnects, capped by TotalCount (5); it is never reset on
     * success, only by isConnect once the cap is reached.
     */
    private int connectCount;
    /**
     * Price data read by purchaseEvent. It is set when product details arrive and cleared at the
     * start of buyProduct and in finishPurchase, so a purchase replayed by checkPurchase without a
     * fresh detail lookup sends no revenue event.
     */
    private APJProductModel currentProduct;
    /**
     * The pending order fields below are filled by buyProduct and read by createOrder,
     * saveInfoToLocal and createTuiJianOrder. hideLoading clears only _productId, _apjOrderId and
     * _cpOrderId, so the account, server and role fields outlive a finished purchase.
     */
    private String _productId;
    private String _cpAccountId;
    private String _cpServerId;
    private String _cpRoleId;
    private String _cpOrderId;
    private String _cpNotifyUrl;
    private String _cpRefundUrl;
    private String _cpExtInfo;
    /**
     * Server order id from createOrder; it is attached to the billing flow and sent with
     * uploadError.
     */
    private String _apjOrderId;
    /**
     * True from the end of buyProduct's checks until hideLoading runs; while it is set, a further
     * buyProduct call only logs and returns, with no callback.
     */
    private boolean _isProcessing;
    /**
     * hideLoading sets this to false after dismissing, so a second hideLoading does not dismiss
     * the loading view again.
     */
    private boolean _withLoading;
    /**
     * Purchase tokens already handed to an upload; buyProduct replaces the set, so tokens from an
     * earlier session may be uploaded again.
     */
    private Set<String> _isProcessingSet = new HashSet<>();
    /**
     * Bound to the looper of the thread that first creates the singleton, or the main looper if
     * that thread has none; it carries only the delayed reconnects.
     */
    private Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());

    // 构造方法
    private APJPayWrapper() {
        // APJDeviceUtil.getActivity() must already be available when getInstance is first called.
        // Pending purchases are enabled, so pending states reach onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(APJDeviceUtil.getActivity())
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Connecting starts at construction; a successful setup runs checkPurchase right away.
        startConnect();
    }

    // 单例获取方法
    public static APJPayWrapper getInstance() {
        // Double-checked locking on the volatile field, so concurrent first calls build only one
        // client.
        if (null == singleton) {
            synchronized (APJPayWrapper.class) {
                if (null == singleton) {
                    singleton = new APJPayWrapper();
                }
            }
        }

        return singleton;
    }

    /**
     * True for ids in either the normal subscription list or the CR VIP list; with no sdk params
     * both checks give false and the id is treated as in-app.
     */
    private boolean isSubProduct(String productId) {
        APJInitParam sdkParam = APJHttp.getSdkParam();
        if (sdkParam != null && sdkParam.getNormalSubProductAry().contains(productId)){
            return true;
        }else{
            return isCrVipSubProduct(productId);
        }
    }

    private boolean isCrVipSubProduct(String productId) {
        APJInitParam sdkParam = APJHttp.getSdkParam();
        return sdkParam != null && sdkParam.getCrVipSubProductAry().contains(productId);
    }

    private String getProductType(String productId) {
        return isSubProduct(productId) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    /**
     * One type is chosen for the whole list: if any id is a subscription, every id is queried as
     * SUBS, e.g. ["gem1", "vip.month"] with only "vip.month" listed gives SUBS for both.
     */
    private String getProductType(List<String> productIdList) {
        if (productIdList != null && !productIdList.isEmpty()) {
            for (String productId : productIdList) {
                if (isSubProduct(productId)) {
                    return BillingClient.ProductType.SUBS;
                }
            }
        }

        return BillingClient.ProductType.INAPP;
    }

    private void startConnect() {
        // Does nothing unless the client is DISCONNECTED, so calls while connecting or connected
        // are no-ops.
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        checkPurchase();
                    } else {
                        APJDeviceUtil.print(String.format(Locale.CHINA, "startConnection() 连接失败 code = %d, msg = %s", billingResult.getResponseCode(), billingResult.getDebugMessage()));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Retries up to five times, 2 seconds apart; after that only isConnect can
                    // start a new round.
                    if (connectCount < TotalCount) {
                        handler.postDelayed(() -> APJPayWrapper.getInstance().startConnect(), 2000);
                        connectCount++;
                    } else {
                        APJDeviceUtil.print("startConnection() 连接失败,超出重试次数!");
                    }
                }
            });
        }
    }

    /**
     * Runs two independent async queries, for in-app items and for subscriptions. Each PURCHASED
     * result goes to uploadProduct, whose token set stops the same purchase from being uploaded
     * twice; pending purchases are skipped here.
     */
    private void checkPurchase() {
        if (billingClient == null){
            APJDeviceUtil.print("checkPurchase() billingClient is null");
            return;
        }

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                            uploadProduct(purchase);
                        }
                    }
                }
            }
        });

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                            uploadProduct(purchase);
                        }
                    }
                }
            }
        });
    }

    /**
     * Delivers the result to the SDK callback on the main thread. The caller's list is edited in
     * place, so it must support removal if it holds empty ids.
     */
    public void queryProductInfo(List<String> productIdList) {
        if (productIdList == null || productIdList.isEmpty()) {
            APJDeviceUtil.print("queryProductInfo() Error: productIdList can\'t be empty!");
            return;
        }

        // An unready client is reported as -1000, and isConnect may have restarted the connection
        // in the same call.
        if (!isConnect()) {
            APJHttp.getSdkCallback().onApjSDKQueryProductFail(-1000, APJLanguageUtil.getCodeString(-1000));
            return;
        }

        Iterator<String> iterator = productIdList.iterator();
        while (iterator.hasNext()) {
            String productId = iterator.next();
            if (APJStringUtil.isEmpty(productId)) {
                // Removal goes through the iterator so the loop does not throw
                // ConcurrentModificationException; a list that rejects removal throws here.
                iterator.remove();
            }
        }

        APJDeviceUtil.print("查询商品ID列表：" + productIdList);

        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIdList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(getProductType(productIdList)).build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<ProductDetails> productDetailsList) {

                // Posted to the main thread so SDK callbacks never run on the billing callback
                // thread.
                APJDeviceUtil.mainThread(() -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                        List<APJProductModel> list = new ArrayList<>();
                        for (ProductDetails productDetails : productDetailsList) {
                            list.add(new APJProductModel(productDetails));
                        }
                        APJHttp.getSdkCallback().onApjSDKQueryProductSuccess(list);
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        APJHttp.getSdkCallback().onApjSDKQueryProductFail(QueryListError, APJLanguageUtil.getCodeString(QueryListError));
                    } else {
                        // Play failures are shifted down by 1000, e.g. SERVICE_UNAVAILABLE (2) is
                        // reported as -998.
                        int code = billingResult.getResponseCode() - 1000;
                        APJHttp.getSdkCallback().onApjSDKQueryProductFail(code, APJLanguageUtil.getCodeString(code));
                    }
                });
            }
        });
    }

    // 发起支付
    public void buyProduct(String productId, String cpAccountId, String cpServerId, String cpRoleId, String cpOrderId, String cpNotifyUrl, String cpRefundUrl, String cpExtInfo, boolean withLoading) {
        // The checks run in a fixed order: synced role, age limit, CR login, connection,
        // in-progress, root, then the required ids. The first failures are reported through
        // processFail, while an empty id only logs and returns with no callback.
        APJThirdManager.sdkEvent("buy_start_and", false,null);
        String role_id = APJLocalUtil.getGlobalString("sync_role_id_key", "");
        if (APJStringUtil.isEmpty(role_id)){
            processFail(NoSyncRoleInfo);
            return;
        }

        String ImkParams = APJLocalUtil.getGlobalString("Is_Adult_Key_CR", ""); //Is_Adult Is_Birthday_Set
        String isSet = APJLocalUtil.getGlobalString("Is_Birthday_Set_Key_CR", "");
        // With the age limit on, the birthday flag must be exactly "1" and the adult flag must not
        // be "0"; an empty adult flag passes.
        if (APJInitParam.isCREnableAgeLimit()){
            if (!"1".equals(isSet)) {
                processFail(NotSetBirghday);
                return;
            }

            if ("0".equals(ImkParams)) {
                //0 没有成年,提示错误
                processFail(NotAdultCode);
                return;
            }
        }

        //CR订阅要用CR账号绑定之后才能充值
        if (isCrVipSubProduct(productId)){
            APJUserModel userModel = APJUserModel.currentUser();
            // A null current user passes this check; only a logged-in user of another login type
            // is refused.
            if (userModel!=null && userModel.getCurrentLoginType() != APJLoginType.Crunchyroll) {
                processFail(NeedCrLogin);
                return;
            }
        }

        //设备不支持付款
        if (!isConnect()) {
            processFail(3999); //-1代表未连接
            return;
        }

        // A purchase already running makes this call return silently.
        if (_isProcessing) {
            APJDeviceUtil.print("payment processing!");
            return;
        }

        if (APJDeviceUtil.isRooted()){
            processFail(NotSupport);
            APJDeviceUtil.print("Not support! device is rooted!");
            return;
        }

        if (APJStringUtil.isEmpty(productId)) {
            APJDeviceUtil.print("productId can\'t be empty!");
            return;
        }

        if (APJStringUtil.isEmpty(cpAccountId)) {
            APJDeviceUtil.print("cpAccountId can\'t be empty!");
            return;
        }

        if (APJStringUtil.isEmpty(cpServerId)) {
            APJDeviceUtil.print("cpServerId can\'t be empty!");
            return;
        }

        if (APJStringUtil.isEmpty(cpRoleId)) {
            APJDeviceUtil.print("cpRoleId can\'t be empty!");
            return;
        }

        if (APJStringUtil.isEmpty(cpOrderId)) {
            APJDeviceUtil.print("cpOrderId can\'t be empty!");
            return;
        }

        // Set before any async work, so a second tap during the detail lookup or order creation is
        // ignored.
        _isProcessing = true;

        _productId = productId;
        _cpAccountId = cpAccountId;
        _cpServerId = cpServerId;
        _cpRoleId = cpRoleId;
        _cpOrderId = cpOrderId;
        _cpNotifyUrl = cpNotifyUrl != null ? cpNotifyUrl : "";
        _cpRefundUrl = cpRefundUrl != null ? cpRefundUrl : "";
        _cpExtInfo = cpExtInfo != null ? cpExtInfo : "";
        _withLoading = withLoading;
        // Cleared so purchaseEvent cannot report the previous product before the new details
        // arrive.
        currentProduct = null;
        showLoading();
        _isProcessingSet = new HashSet<>();

        APJDeviceUtil.print("点击购买的商品ID: " + productId);
        // Async chain: a failed detail lookup is reported by getProductDetail as response code +
        // 4000; a failed server order is reported with the server's code.
        getProductDetail(productId, productDetails -> {
            currentProduct = new APJProductModel(productDetails);
            APJHttp.createOrder(_productId, _cpAccountId, _cpServerId, _cpRoleId, _cpOrderId, _cpNotifyUrl, _cpRefundUrl, _cpExtInfo, new APJProductModel(productDetails), new APJOrderListener() {
                @Override
                public void onSuccess(String apjOrderId, String cpOrderId) {
                    _apjOrderId = apjOrderId;
                    // The server's cpOrderId replaces the caller's and is the one passed to the
                    // billing flow.
                    _cpOrderId = cpOrderId;

                    launchGooglePay(productDetails);
                    APJThirdManager.sdkEvent("create_order_success_and",false,null);
                }

                @Override
                public void onFail(int code, String msg) {
                    processFail(code);
                    APJThirdManager.sdkEvent("create_order_fail_and",false,null);
                }
            });
        });
    }

    private void launchGooglePay(ProductDetails productDetails) {
        ArrayList<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();

        // A subscription uses the offer token of its first offer; in-app products are launched
        // without one.
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType()) && productDetails.getSubscriptionOfferDetails() != null) {
            list.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken()).build());
        }else{
            list.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        }

        // Both order ids ride along in the billing flow parameters, which lets the returned
        // purchase be tied back to the server order.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(list).setIsOfferPersonalized(true).setObfuscatedProfileId(_apjOrderId).setObfuscatedAccountId(_cpOrderId).build();
        BillingResult billingResult = billingClient.launchBillingFlow(APJDeviceUtil.getActivity(), flowParams);
        // A launch failure is reported at once as code + 4000; on success the Play UI opens and
        // the outcome arrives later in onPurchasesUpdated.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            uploadError(billingResult.getResponseCode());
        }
    }

    // 支付结果回调
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Each PURCHASED purchase is saved and uploaded; any other state reports PendingCode. A
        // non-OK result or a null list goes to uploadError, e.g. USER_CANCELED (1) becomes 4001
        // and is logged as a cancel.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list!=null) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Saved before the upload so createTuiJianOrder can recover the account fields
                    // from storage if the in-memory ones are empty.
                    saveInfoToLocal();
                    uploadProduct(purchase);
                }else{
                    processFail(PendingCode);
                }
            }
        } else {
            uploadError(billingResult.getResponseCode());
        }
    }

    private String getProductLastName(String productId) {
        if (APJStringUtil.isEmpty(productId)) {
            return "";
        }

        String[] array = productId.split("\\.");
        if (array.length > 0) {
            return array[array.length -1];
        } else {
            return productId;
        }
    }

    /**
     * The server and the SDK callback both get the shifted code, e.g. ITEM_UNAVAILABLE (4) becomes
     * 4004, tied to the current _apjOrderId.
     */
    private void uploadError(int code){
        APJHttp.uploadError(_apjOrderId, code + StartNum);
        processFail(code + StartNum);
    }

    /**
     * Calls hideLoading first, which ends the in-progress state and clears the order ids. 4001 is
     * logged as a cancel; any other code gives an event with the code appended, e.g.
     * "buy_fail_and_5108".
     */
    private void processFail(int code) {
        hideLoading();
        APJDeviceUtil.print(String.format(Locale.CHINA, "processFail(): code = %d, msg = %s.", code, APJLanguageUtil.getCodeString(code)));
        APJHttp.getSdkCallback().onApjSDKPaymentFail(code, APJLanguageUtil.getCodeString(code));
        if (code == 4001){
            APJThirdManager.sdkEvent("buy_canceled_and",false,null);
        }else{
            APJThirdManager.sdkEvent("buy_fail_and_"+code,false,null);
        }


    }

    private void showLoading() {
        if (_withLoading) {
            APJLoading.showLoading();
        }
    }

    /**
     * Besides dismissing the loading view, this ends the current purchase: later buyProduct calls
     * are accepted again.
     */
    private void hideLoading() {
        if (_withLoading) {
            _withLoading = false;
            APJLoading.dismissLoading();
        }
        _isProcessing = false;

        _productId = "";
        _apjOrderId = "";
        _cpOrderId = "";
    }

    // 检查连接状态
    private boolean isConnect() {
        // Restarts only once the retry budget is used up, and resets the counter first. It returns
        // readiness at call time, so the call that triggers a restart still returns false.
        if (!billingClient.isReady() && connectCount >= TotalCount) {
            connectCount = 0;
            startConnect();
        }
        return billingClient.isReady();
    }

    /**
     * Subscribes once per install: the stored flag is written only on success, so a failed
     * subscription is tried again at the next upload. It reads getSdkParam() without a null check.
     */
    private void subscribeFirebaseTopic() {
        if (APJStringUtil.isEmpty(APJLocalUtil.getGlobalString("FirebaseTopicKey", ""))) {
            FirebaseMessaging.getInstance().subscribeToTopic("fcm_topic_iap_" + APJHttp.getSdkParam().getAppChannelKey())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                APJLocalUtil.saveGlobalString("FirebaseTopicKey", "done");
                                APJDeviceUtil.print("Firebase subscribeToTopic Success!!");
                            } else {
                                APJDeviceUtil.print("Firebase subscribeToTopic Error!!");
                            }
                        }
                    });
        }
    }

    // 向server提交订单
    private void uploadProduct(Purchase purchase) {
        // Chooses the subscription or in-app upload by the productId in the purchase JSON; the
        // in-app upload also receives createTuiJianOrder as a callback. An exception here, e.g.
        // unparsable JSON, is reported as -1.
        try {
            // The same token can arrive from both checkPurchase and onPurchasesUpdated. This set
            // makes sure each token is uploaded only once until buyProduct resets it or an upload
            // that leaves the purchase unfinished fails.
            if (_isProcessingSet.contains(purchase.getPurchaseToken())) {
                return;
            }

            _isProcessingSet.add(purchase.getPurchaseToken());

            APJDeviceUtil.print("开始提交订单的json信息:" + purchase.getOriginalJson() +"\n订单的状态purchaseState:" + purchase.getPurchaseState());
            subscribeFirebaseTopic();


            JSONObject object = new JSONObject(purchase.getOriginalJson());
            String productId = object.optString("productId");

            // Sent before the server answers; it only fires when currentProduct is set, which is
            // not the case for purchases replayed at startup.
            purchaseEvent(purchase);

            if (isSubProduct(productId)) {
                APJHttp.uploadSubscriptionOrder(purchase, new APJUploadPurchaseListener() {
                    @Override
                    public void onSuccess(String transId, String orderId, String extInfo) {
                        // Success first ends the purchase state, then acknowledges or consumes,
                        // then tells the SDK callback.
                        hideLoading();

                        finishPurchase(purchase, transId);
                        APJHttp.getSdkCallback().onApjSDKPaymentSuccess(transId, orderId, extInfo);
                        APJThirdManager.sdkEvent("buy_success_and", false, null);
                    }

                    @Override
                    public void onFail(String transId, int code, String msg) {
                        // On failure the purchase is either finished or released for a later
                        // retry, and then the failure is reported.
                        finishOrOfferAgain(purchase, productId, code);
                        processFail(code);
                    }
                });
            } else {
                APJHttp.uploadPurchase(purchase, new APJUploadPurchaseListener() {
                    @Override
                    public void onSuccess(String transId, String orderId, String extInfo) {
                        hideLoading();
                        finishPurchase(purchase, transId);
                        APJHttp.getSdkCallback().onApjSDKPaymentSuccess(transId, orderId, extInfo);
                        APJThirdManager.sdkEvent("buy_success_and", false, null);
                    }

                    @Override
                    public void onFail(String transId, int code, String msg) {
                        finishOrOfferAgain(purchase, productId, code);
                        processFail(code);
                    }
                }, () -> createTuiJianOrder(productId, purchase));
            }
        } catch (Exception e) {
            e.printStackTrace();
            APJHttp.getSdkCallback().onApjSDKPaymentFail(-1, "Payment Unknown Error");
        }
    }

    /**
     * After a failed upload: for these three server codes the purchase is still finished, so Play
     * stops returning it. For any other code it stays unfinished, and its token leaves the set so
     * the next checkPurchase offers it again.
     */
    private void finishOrOfferAgain(Purchase purchase, String productId, int code) {
        if (code == 13026 || code == 13030 || code == 13025) {
            finishPurchase(purchase, productId);
        } else {
            _isProcessingSet.remove(purchase.getPurchaseToken());
        }
    }

    /**
     * Sends "buy_total" with currency, revenue and product name, plus "buy_first", and passes
     * revenue to Singular when it is enabled; it sends nothing when no current product is known.
     */
    private void purchaseEvent(Purchase purchase) {
        Map<String, Object> values = new HashMap<>();

        if (currentProduct != null){
            // "#.##" keeps at most two decimals and drops trailing zeros.
            DecimalFormat df = new DecimalFormat("#.##");
            values.put("af_currency", currentProduct.getPriceCurrencyCode());
            values.put("af_revenue", df.format(currentProduct.getPriceAmountMicros()));
            values.put("af_product_name", currentProduct.getName());

            if (APJInitParam.hasSingular()) {
                Singular.revenue(currentProduct.getPriceCurrencyCode(), currentProduct.getPriceAmountMicros(), purchase);
            }

            APJThirdManager.sdkEvent("buy_total", false, values);
            APJThirdManager.sdkEvent("buy_first",true,null);
        }
    }

    /**
     * Writes the account, server, role and URL fields as JSON under "BuyAccountInfo"; the ext info
     * and the order ids are not stored. An empty _cpAccountId skips the write and keeps any older
     * saved value.
     */
    private void saveInfoToLocal() { //记录出错时回历史购买用
        if (APJStringUtil.isEmpty(_cpAccountId)) {
            APJDeviceUtil.print("错误 saveInfoToLocal: _cpAccountId is null");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("cpAccountId", _cpAccountId);
        map.put("cpServerId", _cpServerId);
        map.put("cpRoleId", _cpRoleId);
        map.put("cpNotifyUrl", _cpNotifyUrl);
        map.put("cpRefundUrl", _cpRefundUrl);
        APJLocalUtil.saveGlobalString("BuyAccountInfo", APJStringUtil.jsonFromMap(map));
    }

    /**
     * Looks the product up again, refills the account fields from storage when memory has none,
     * and creates a server order from the purchase itself. With no saved data it logs the event
     * with code 9111, reports it through uploadError and still finishes the purchase so Play stops
     * returning it.
     */
    private void createTuiJianOrder(String productId, Purchase purchase){
        getProductDetail(productId, productDetails -> {
            currentProduct = new APJProductModel(productDetails);

            if (APJStringUtil.isEmpty(_cpAccountId)) {
                String dataStr = APJLocalUtil.getGlobalString("BuyAccountInfo", "");
                if (APJStringUtil.isEmpty(dataStr)) {
                    Map<String, Object> values = new HashMap<>();
                    values.put("productId", productId);
                    values.put("code", DiaoDanCode + StartNum);
                    values.put("purchaseToken", purchase.getPurchaseToken());
                    APJThirdManager.sdkEvent("buy_fail_tuijian_error_and", false, values);
                    uploadError(DiaoDanCode);
                    finishPurchase(purchase, productId);
                    return;
                } else {
                    // A parse error is only logged; the order is still created with whichever
                    // fields were read before the error.
                    try {
                        JSONObject object = new JSONObject(dataStr);
                        _cpAccountId = object.optString("cpAccountId");
                        _cpServerId = object.optString("cpServerId");
                        _cpRoleId = object.optString("cpRoleId");
                        _cpNotifyUrl = object.optString("cpNotifyUrl");
                        _cpRefundUrl = object.optString("cpRefundUrl");
                    } catch (Exception e) {
                        e.printStackTrace();
                        APJDeviceUtil.print("错误 createTuiJianOrder: " + e.getMessage());
                    }
                }
            }

            APJHttp.createOrder_TuiJian(purchase, _cpAccountId, _cpServerId, _cpRoleId, _cpNotifyUrl, _cpRefundUrl, new APJProductModel(productDetails), new APJUploadPurchaseListener() {
                @Override
                public void onSuccess(String transId, String orderId, String extInfo) {
                    hideLoading();
                    // Fires here because the detail lookup above has just set currentProduct.
                    purchaseEvent(purchase);
                    finishPurchase(purchase, transId);
                    APJHttp.getSdkCallback().onApjSDKPaymentSuccess(transId, orderId, extInfo);
                    APJThirdManager.sdkEvent("buy_success_tuijian_and", false, null);
                }

                @Override
                public void onFail(String transId, int code, String msg) {
                    // On failure the purchase is finished or released for a later retry, the
                    // failure is reported, and the event records that this path failed.
                    finishOrOfferAgain(purchase, productId, code);
                    processFail(code);
                    APJThirdManager.sdkEvent("buy_fail_tuijian_and", false, null);
                }
            });
        });
    }

    /**
     * Queries one product with its derived type and passes the first result to the callback. On
     * any failure the callback is never called and processFail reports response code + 4000, e.g.
     * ITEM_UNAVAILABLE (4) gives 4004.
     */
    private void getProductDetail(String productId, APJProductDetailCallback callback) {
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(getProductType(productId)).build());
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                    callback.onSuccess(productDetailsList.get(0));
                } else {
                    processFail(billingResult.getResponseCode() + StartNum);
                }
            }
        });
    }

    /**
     * Clears currentProduct, then settles the purchase: an unacknowledged one is acknowledged, and
     * for non-subscriptions it is then consumed in that callback; an acknowledged non-subscription
     * is consumed directly; an acknowledged subscription needs nothing. CR VIP products first wait
     * for sendCrVipRequest and refresh the user's VIP type.
     */
    private void finishPurchase(Purchase purchase, String productId) {
        APJDeviceUtil.print("finishPurchase : " + productId);
        currentProduct = null;
        boolean isSubscription = isSubProduct(productId);
        if (isCrVipSubProduct(productId)){ //crVip
            APJHttp.sendCrVipRequest(purchase, vipTypeModel -> {
                APJThirdManager.checkUserVIPType();
                // The state is checked again, so a purchase that is not PURCHASED is left
                // untouched.
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    // 1. 非订阅商品消耗，否则就不消耗
                    // 2. 非订阅商品需要先进行确认操作，然后进行消耗(可以发生在消耗回调里面)，否则就只进行确认操作
                    if (!purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase, isSubscription);
                    }else if(false == isSubscription){
                        consumePurchase(purchase);
                    }
                }
            });
        }else{ //normal
            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                // 1. 非订阅商品消耗，否则就不消耗
                // 2. 非订阅商品需要先进行确认操作，然后进行消耗(可以发生在消耗回调里面)，否则就只进行确认操作
                if (!purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase, isSubscription);
                }else if(false == isSubscription){
                    consumePurchase(purchase);
                }
            }
        }
    }

    private void acknowledgePurchase(Purchase purchase, boolean isSubscription) {
        try {
            JSONObject object = new JSONObject(purchase.getOriginalJson());
            String productId = object.optString("productId");

            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            // Consumption follows whatever the acknowledge response code was; the code is only
            // logged.
            billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    APJDeviceUtil.print("acknowledge: " + productId +"  code = " + billingResult.getResponseCode());
                    if (!isSubscription) {
                        consumePurchase(purchase);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-derives the type from the purchase JSON, so subscriptions are never consumed here.
     * Consuming an in-app item lets Play sell it again.
     */
    private void consumePurchase(Purchase purchase) {
        try {
            JSONObject object = new JSONObject(purchase.getOriginalJson());
            String productId = object.optString("productId");
            if (!isSubProduct(productId)) {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                        APJDeviceUtil.print("购买消耗: " + productId + "  code = " + billingResult.getResponseCode());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Meant for the host's activity resume: it re-queries owned purchases, and the token set keeps
     * ones already uploaded in this session from being sent again.
     */
    public void onResume() {
        checkPurchase();
    }
}

// Stand-in for Play billing (a billing service), answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient";

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener listener;
    private int connectionState = ConnectionState.DISCONNECTED;
    // For tests: the purchases still owned (none of the stand-in's own, only those a test puts
    // here) and the last purchase flow asked for.
    final List<Purchase> owned = new ArrayList<>();
    BillingFlowParams launched;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    /**
     * Always succeeds on the next main-looper turn without contacting Google Play, which can fail
     * or report billing as unavailable.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTING;
        mainHandler.post(() -> {
            connectionState = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        BillingResult result = readyResult();
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result, new ArrayList<>(owned)));
    }

    /**
     * Matches products against the catalogue.json resource on the class path instead of querying
     * Google Play; a missing resource throws IllegalStateException.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        BillingResult result = readyResult();
        List<ProductDetails> found = new ArrayList<>();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            JSONArray catalogue = readCatalogue();
            for (QueryProductDetailsParams.Product product : params.productList) {
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject item = catalogue.optJSONObject(i);
                    if (item.optString("productId").equals(product.productId) && item.optString("type").equals(product.productType)) {
                        found.add(new ProductDetails(item));
                    }
                }
            }
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(result, found));
    }

    /**
     * Never shows a purchase screen: when connected, the listener always gets USER_CANCELED with a
     * null list, so no purchase is ever made.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = readyResult();
        launched = params;
        if (result.getResponseCode() == BillingResponseCode.OK) {
            Log.d(TAG, "purchase flow for " + params.productDetailsParamsList.get(0).productDetails.getProductId() + " ends unpaid");
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "unpaid"), null));
        }
        return result;
    }

    /**
     * Reports the connection result only; the purchase is not marked acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result = readyResult();
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = readyResult();
        owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        mainHandler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    private BillingResult readyResult() {
        return isReady() ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static JSONArray readCatalogue() {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("billing catalogue.json not on the class path", e);
        }
    }

    public static class Builder {
        private final BillingClient client = new BillingClient();

        public Builder setListener(PurchasesUpdatedListener listener) {
            client.listener = listener;
            return this;
        }

        /**
         * Ignored here; this stub never produces pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return client;
        }
    }
}

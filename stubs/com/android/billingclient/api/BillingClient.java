/*
 * Stand-in for Google Play Billing's client (a billing service, not rebuilt here). The store it
 * talks to lives in this process: it holds no products and no purchases until a test's own call
 * adds them (addProduct, payNextPurchase); a purchase flow ends unpaid (user cancelled) unless
 * payNextPurchase said otherwise; consuming removes the purchase; setStoreResponse makes the store
 * answer with an error code. Every answer arrives later, on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static Integer nextPurchaseState;
    private static int storeResponse = BillingResponseCode.OK;
    private static int orders;

    /** A test's own call: the store sells this product. */
    public static void addProduct(String sku, String price, String currencyCode, long priceAmountMicros) {
        products.put(sku, new SkuDetails(sku, price, currencyCode, priceAmountMicros));
    }

    /** A test's own call: the next purchase flow is paid and leaves a purchase in this state. */
    public static void payNextPurchase(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    /** A test's own call: the store answers every request with this response code. */
    public static void setStoreResponse(int responseCode) {
        storeResponse = responseCode;
    }

    /** A test's own call: an empty store that answers OK. */
    public static void reset() {
        products.clear();
        purchases.clear();
        nextPurchaseState = null;
        storeResponse = BillingResponseCode.OK;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        int code = storeResponse;
        main.post(() -> {
            ready = code == BillingResponseCode.OK;
            stateListener.onBillingSetupFinished(new BillingResult(code));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        int code = storeResponse;
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (products.containsKey(sku)) {
                found.add(products.get(sku));
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(code),
                code == BillingResponseCode.OK ? found : null));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = storeResponse;
        if (code != BillingResponseCode.OK) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(code), null));
        } else if (nextPurchaseState == null) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            Purchase purchase = new Purchase("GPA.order-" + (++orders), UUID.randomUUID().toString(),
                    params.skuDetails.getSku(), params.accountId, nextPurchaseState);
            nextPurchaseState = null;
            purchases.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(code), Collections.singletonList(purchase)));
        }
        return new BillingResult(code);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code = storeResponse;
        if (code == BillingResponseCode.OK) {
            code = purchases.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()))
                    ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        }
        BillingResult result = new BillingResult(code);
        main.post(() -> responseListener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        int code = storeResponse;
        List<Purchase> owned = new ArrayList<>(purchases);
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(code), owned));
    }
}

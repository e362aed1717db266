/*
 * Wraps the Play Billing client for one-time in-app products and reports every outcome to
 * callbacks as string-keyed maps whose "type_state" entry holds a PayStateCode value. The
 * constructor starts the service connection, and only a successful setup sets googlePayIsUsable;
 * querySkus, payments and consumePurchase fail at once until then. A purchase runs as payments
 * launching the flow, the shared PurchasesUpdatedListener receiving the result and paySuccess
 * reporting it, after which queryConsumePurchaseConsume or queryConsumePurchaseList consumes it.
 * The field payListener is shared: each querySkus or payments call replaces it, and every payFail
 * goes to whichever listener was set last.
 */
package com.tsy.sdk.pay.google;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tsy.sdk.pay.PayStateCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBillingImpl {
    private Activity activity;
    private BillingClient billingClient;
    private String TAG = MyBillingImpl.class.getSimpleName();
    /**
     * Set only by a successful setup callback and never cleared, so calls made before setup
     * completes are rejected with a failure code.
     */
    private boolean googlePayIsUsable = false;

    public MyBillingImpl(Activity activity) {
        this.activity = activity;
        // The listener field initializer runs before this constructor body, so the client is built
        // with a non-null PurchasesUpdatedListener; pending purchases are enabled, and those later
        // arrive with a non-PURCHASED state.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(listener).build();
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult != null) {
                        // Only an OK response marks billing usable; any other code just logs the
                        // debug message and leaves the flag false.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.i(TAG, "onBillingSetupFinished==ok");
                            googlePayIsUsable = true;
                        } else {
                            Log.w(TAG, "onBillingSetupFinished--error==" + billingResult.getDebugMessage() + "====" + billingResult.getResponseCode());
                        }
                    } else {
                        Log.w(TAG, "billingResult ==== null");
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // The flag is left unchanged here and no reconnection is started in this
                    // class.
                    Log.w(TAG, "onBillingServiceDisconnected");
                }
            });
        } else {
            Log.w(TAG, "mBillingClient.isReady()  false");
        }
    }

    /**
     * Holds the listener from the most recent querySkus or payments call; purchase results and
     * payFail report to it.
     */
    private QuerySkuListener payListener;
    private PurchasesUpdatedListener listener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
            // Only purchases in PURCHASED state are reported, one callback per purchase; PENDING
            // ones in the list are skipped.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (list != null && list.size() > 0) {
                    for (Purchase p : list
                    ) {
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            paySuccess(p, payListener, PayStateCode.PAY_STATE_SUCCEED);
                        }
                    }
                }
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // 取消支付
                payFail(PayStateCode.PAY_STATE_PAYMENT_CANCEL);
            } else {
                // Any response code other than OK or USER_CANCELED is reported as "-1", the
                // payment-failed code.
                payFail(PayStateCode.PAY_STATE_PAYMENT_FAILED);
            }
        }
    };

    /**
     * Sends a map holding only "type_state" and calls the listener directly on the current thread,
     * unlike the success paths, which post to the UI thread; with no listener set the failure is
     * dropped.
     */
    private void payFail(String typeState) {
        if (payListener != null) {
            Map<String, Object> querySkuMap = new HashMap<>();
            querySkuMap.put("type_state", typeState);
            payListener.querySku(querySkuMap);
        }
    }

    /**
     * Looks up prices for the given product ids and returns them flattened into one map; the
     * listener is also stored as payListener, so later purchase failures reach it too.
     */
    public void querySkus(List<String> skus, QuerySkuListener skuListener) {
        payListener = skuListener;
        if (billingClient == null || !googlePayIsUsable) {
            payFail(PayStateCode.PAY_STATE_FAIL);
            return;
        }
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // A non-OK result or a null list reports "-2" through payFail instead of a price
                // map.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                    payFail(PayStateCode.PAY_STATE_FAIL);
                    return;
                }
                Map<String, Object> querySkuMap = new HashMap<>();
                Map<String, SkuDetails> skuDetailsHashMap = new HashMap<>();
                for (SkuDetails skuDetails : list
                ) {
                    String sku = skuDetails.getSku();
                    String price = skuDetails.getPrice();
                    String code = skuDetails.getPriceCurrencyCode();
                    String amountMicros = skuDetails.getPriceAmountMicros() + "";

                    Log.e(TAG, "==========" + skuDetails.toString());
                    // Three keys are written per product, for example sku "gold" gives "gold" with
                    // the formatted price, "goldCode" with the currency code and "goldMicros" with
                    // the amount in micro-units, where 0.99 becomes "990000".
                    querySkuMap.put(sku, price);
                    querySkuMap.put(sku + "Code", code);
                    querySkuMap.put(sku + "Micros", amountMicros);

                    // Written once per product, so an empty result list delivers a map with no
                    // "type_state" entry at all.
                    querySkuMap.put("type_state", PayStateCode.PAY_STATE_SUCCEED);
                    skuDetailsHashMap.put(sku, skuDetails);
                }
                // The query callback need not run on the main thread, so the listener call is
                // posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (skuListener != null) {
                            skuListener.querySku(querySkuMap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts a purchase of one product: it fetches that product's details first, because the
     * billing flow needs a SkuDetails object, then launches the flow; the result arrives later in
     * the PurchasesUpdatedListener.
     */
    public void payments(final String serialNumber, final String sku, QuerySkuListener listener) {
        payListener = listener;
        if (billingClient == null || !googlePayIsUsable) {
            payFail(PayStateCode.PAY_STATE_PAYMENT_FAILED);
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // The response code is not checked here; an empty or null list returns without any
                // callback.
                if (list == null || list.size() <= 0) {
                    return;
                }
                SkuDetails skuDetails = list.get(0);
                // The serial number is stored as both account and profile identifier on the
                // purchase, which is how paySuccess and the consume paths can return it as
                // "appOrderId" and how queryConsumePurchaseConsume finds the purchase again.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(serialNumber)
                        .setObfuscatedProfileId(serialNumber).build();
                // pay
                billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    /**
     * Builds the purchase report map shared in shape with consumePurchase and
     * queryConsumePurchase: order id, the serial number given to payments as "appOrderId", token,
     * first product id as "pid", and "TRADE_SUCCESS".
     */
    private void paySuccess(Purchase purchase, QuerySkuListener listener, String typeState) {
        if (listener != null) {
            Map<String, Object> querySkuMap = new HashMap<>();
            if (listener != null) {
                String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                querySkuMap.put("orderId", purchase.getOrderId());
                querySkuMap.put("appOrderId", obfuscatedAccountId);
                querySkuMap.put("token", purchase.getPurchaseToken());
                // Only the first product id of the purchase is reported.
                querySkuMap.put("pid", purchase.getSkus().get(0));
                querySkuMap.put("type", "TRADE_SUCCESS");
                querySkuMap.put("type_state", typeState);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.querySku(querySkuMap);
                    }
                });
            }
        }
    }

    /**
     * 查询、支付及消耗结果回调
     */
    public interface QuerySkuListener {
        void querySku(Map<String, Object> skuDetailsMap);
    }

    /**
     * Consumes the purchase so the product can be bought again, then reports it with the given
     * type_state; with a null listener the consume still happens and nothing is reported.
     */
    public void consumePurchase(Purchase purchase, QuerySkuListener listener, String type_state) {
        if (billingClient == null || !googlePayIsUsable) {
            // Failure goes to the shared payListener through payFail, not to the listener passed
            // to this method.
            payFail(PayStateCode.PAY_STATE_FAIL);
            return;
        }
        String purchaseToken = purchase.getPurchaseToken();
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        Log.e(TAG, consumeParams.getPurchaseToken());
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                // A non-OK consume result produces no callback and is only logged below.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Map<String, Object> querySkuMap = new HashMap<>();
                    if (listener != null) {
                        String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                        querySkuMap.put("orderId", purchase.getOrderId());
                        querySkuMap.put("appOrderId", obfuscatedAccountId);
                        querySkuMap.put("token", purchase.getPurchaseToken());
                        querySkuMap.put("pid", purchase.getSkus().get(0));
                        querySkuMap.put("type", "TRADE_SUCCESS");
                        querySkuMap.put("type_state", type_state);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.querySku(querySkuMap);
                            }
                        });
                    }
                }
                Log.d(TAG, "消耗所购商品==" + s);
            }
        });
    }

    /**
     * Finds the purchased item whose stored account identifier equals orderCode and consumes it
     * with no callback; it consumes at most one, the first match.
     */
    public void queryConsumePurchaseConsume(final String orderCode) {
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    try {
                        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && list != null && list.size() > 0) {
                            for (Purchase p : list
                            ) {
                                // If a purchase lacks account identifiers or the stored id is
                                // null, this line throws and the catch below reports "-2".
                                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                        && p.getAccountIdentifiers().getObfuscatedAccountId().equals(orderCode)) {
                                    // A null listener means the successful consume is not reported
                                    // to anyone.
                                    consumePurchase(p, null, PayStateCode.PAY_STATE_CONSUMABLES);
                                    Log.d(TAG, "消耗所购商品==orderCode" + orderCode);
                                    break;
                                }
                            }
                        } else {
                            // An empty purchase list also reports failure to payListener.
                            payFail(PayStateCode.PAY_STATE_FAIL);
                        }
                    } catch (Exception e) {
                        payFail(PayStateCode.PAY_STATE_FAIL);
                    }
                }
            });
        } else {
            payFail(PayStateCode.PAY_STATE_FAIL);
        }
    }

    /**
     * Receives one list of report maps for all purchased items found by queryConsumePurchase.
     */
    public interface QueryConsumePurchaseListener {
        void consumePurchase(List<Map<String, Object>> i);
    }

    /**
     * Lists purchased items without consuming them, tagging each with type_state "99" so the
     * caller can decide what to consume.
     */
    public void queryConsumePurchase(QueryConsumePurchaseListener consumeListener) {
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && list != null && list.size() > 0) {
                        List<Map<String, Object>> listMap = new ArrayList<>();
                        for (Purchase p : list
                        ) {
                            // Items that are not in PURCHASED state are left out of the list.
                            if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                continue;
                            }
                            Map<String, Object> querySkuMap = new HashMap<>();
                            if (consumeListener != null) {
                                String obfuscatedAccountId = p.getAccountIdentifiers().getObfuscatedAccountId();
                                querySkuMap.put("orderId", p.getOrderId());
                                querySkuMap.put("appOrderId", obfuscatedAccountId);
                                querySkuMap.put("token", p.getPurchaseToken());
                                querySkuMap.put("pid", p.getSkus().get(0));
                                querySkuMap.put("type", "TRADE_SUCCESS");
                                querySkuMap.put("type_state", PayStateCode.PAY_STATE_CONSUMABLES);
                                listMap.add(querySkuMap);
                            }
                        }
                        // The whole list is delivered in one call on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                consumeListener.consumePurchase(listMap);
                            }
                        });
                    } else {
                        // An empty purchase list or a failed query goes to payListener as "-2",
                        // not to consumeListener.
                        payFail(PayStateCode.PAY_STATE_FAIL);
                    }
                }
            });
        } else {
            payFail(PayStateCode.PAY_STATE_FAIL);
        }
    }

    /**
     * Consumes every purchased item; each consume runs separately, so the listener is called once
     * per item that consumes successfully.
     */
    public void queryConsumePurchaseList(QuerySkuListener consumeListener) {
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && list != null && list.size() > 0) {
                        for (Purchase p : list
                        ) {
                            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                consumePurchase(p, consumeListener, PayStateCode.PAY_STATE_CONSUMABLES);
                            }
                        }
                    } else {
                        payFail(PayStateCode.PAY_STATE_FAIL);
                    }
                }
            });
        } else {
            payFail(PayStateCode.PAY_STATE_FAIL);
        }
    }

}

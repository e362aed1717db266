/*
 * Drives PayChannel's Google Play, Alipay and WeChat Pay methods through AppHost. BillingClient's
 * static calls (addProduct, setStoreResponse, payNextPurchase) set the catalogue, the store's
 * answer and the outcome of the next purchase flow. Replies are maps whose "type_state" string
 * carries the outcome, as these tests expect it: "0" for success, "-1" for a purchase when billing
 * failed to start, "-2" for a failed query, "-3" for an unpaid flow. Purchases not yet consumed
 * are replayed with "99" on the exception event channel when Dart listens.
 */
package com.velsania.wikibit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velsania.wikibit.flutter_plugins.PayChannel;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * The product is added after launch. 1990000 micros is the 1.99 shown in the display price, in
     * USD.
     */
    static AppHost launchWithProduct() {
        AppHost app = AppHost.launch();
        BillingClient.addProduct("gem1", "$1.99", "USD", 1990000L);
        return app;
    }

    /**
     * The first key and value are taken separately so the map is never empty; the rest are read as
     * alternating key, value. For example, args("order", "ord-1", "CustomCode", "gem1") gives two
     * entries. An odd count of extras throws at more[i + 1], and a non-String key throws
     * ClassCastException.
     */
    static Map<String, Object> args(String key, Object value, Object... more) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        for (int i = 0; i < more.length; i += 2) {
            map.put((String) more[i], more[i + 1]);
        }
        return map;
    }

    /**
     * Always buys gem1; the order string is the app's own order id, echoed back later as
     * appOrderId.
     */
    static BinaryMessenger.Reply googlePay(AppHost app, String order) {
        return app.call(PayChannel.CHANNEL, "googlePay", args("order", order, "CustomCode", "gem1"));
    }

    /** What the event channel delivers when Dart starts listening. */
    static List<BinaryMessenger.ToDart> listen(AppHost app) {
        // The count taken before listening makes the returned sublist hold only what listening
        // produced. It is taken after idle, so events posted to the main thread are included.
        int before = app.dart.sentToDart().size();
        app.dart.listen(PayChannel.CHANNEL_EXCEPTION, null);
        AppHost.idle();
        return app.dart.sentToDart().subList(before, app.dart.sentToDart().size());
    }

    @Test
    public void skuQueryAnswersPriceCurrencyAndMicrosOfHeldProducts() {
        AppHost app = launchWithProduct();

        // gem9 is not in the catalogue, so the reply holds only gem1's three entries plus
        // type_state. The micros come back as the string "1990000".
        Object reply = app.call(PayChannel.CHANNEL, "queryGoogleSku", args("skuList", new ArrayList<>(Arrays.asList("gem1", "gem9")))).value;

        Map<String, Object> expected = new HashMap<>();
        expected.put("gem1", "$1.99");
        expected.put("gem1Code", "USD");
        expected.put("gem1Micros", "1990000");
        expected.put("type_state", "0");
        assertEquals(expected, reply);
    }

    @Test
    public void purchaseFlowEndsUnpaid() {
        AppHost app = launchWithProduct();
        // With no payNextPurchase call the flow does not end paid, and the reply is "-3".
        assertEquals(Collections.singletonMap("type_state", "-3"), googlePay(app, "ord-1").value);
    }

    @Test
    public void paidPurchaseAnswersTradeSuccessAndIsConsumed() {
        AppHost app = launchWithProduct();
        // PURCHASED makes the next purchase flow finish as paid.
        BillingClient.payNextPurchase(Purchase.PurchaseState.PURCHASED);

        @SuppressWarnings("unchecked")
        Map<String, Object> paid = (Map<String, Object>) googlePay(app, "ord-1").value;

        assertEquals("TRADE_SUCCESS", paid.get("type"));
        assertEquals("0", paid.get("type_state"));
        assertEquals("ord-1", paid.get("appOrderId"));
        assertEquals("gem1", paid.get("pid"));
        assertTrue(((String) paid.get("orderId")).length() > 0);
        assertTrue(((String) paid.get("token")).length() > 0);

        // consumePurchase is keyed by the app order id, not the store's orderId. It answers
        // SUCCESS with a null value. Afterwards, listening sends no event at all.
        BinaryMessenger.Reply consumed = app.call(PayChannel.CHANNEL, "consumePurchase", args("order", "ord-1"));
        assertEquals(BinaryMessenger.Reply.State.SUCCESS, consumed.state);
        assertEquals(null, consumed.value);
        assertEquals(Collections.emptyList(), listen(app));
    }

    @Test
    public void listeningDeliversThePurchasesNotYetConsumed() {
        AppHost app = launchWithProduct();
        BillingClient.payNextPurchase(Purchase.PurchaseState.PURCHASED);
        googlePay(app, "ord-1");

        // Without consumePurchase the paid purchase is still held, so listening sends exactly one
        // event: a list with one map tagged "99".
        List<BinaryMessenger.ToDart> events = listen(app);

        assertEquals(1, events.size());
        List<?> purchases = (List<?>) events.get(0).value;
        assertEquals(1, purchases.size());
        assertEquals("ord-1", ((Map<?, ?>) purchases.get(0)).get("appOrderId"));
        assertEquals("99", ((Map<?, ?>) purchases.get(0)).get("type_state"));
    }

    @Test
    public void billingFailuresAndPendingPurchases() {
        // The store is not reachable when billing starts: nothing can be queried or bought.
        AppHost.newProcess();
        BillingClient.setStoreResponse(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        AppHost app = AppHost.relaunch(new Intent(Intent.ACTION_MAIN));
        BillingClient.setStoreResponse(BillingClient.BillingResponseCode.OK);
        BillingClient.addProduct("gem1", "$1.99", "USD", 1990000L);
        assertEquals(Collections.singletonMap("type_state", "-2"),
                app.call(PayChannel.CHANNEL, "queryGoogleSku", args("skuList", new ArrayList<>(Arrays.asList("gem1")))).value);
        assertEquals(Collections.singletonMap("type_state", "-1"), googlePay(app, "ord-1").value);

        // The store answers with an error.
        app = launchWithProduct();
        // Here billing started normally; the error is set only afterwards, and the query still
        // answers "-2".
        BillingClient.setStoreResponse(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
        assertEquals(Collections.singletonMap("type_state", "-2"),
                app.call(PayChannel.CHANNEL, "queryGoogleSku", args("skuList", new ArrayList<>(Arrays.asList("gem1")))).value);

        // A pending purchase is neither reported nor listed.
        app = launchWithProduct();
        BillingClient.payNextPurchase(Purchase.PurchaseState.PENDING);
        // A pending purchase leaves the call unanswered (state NONE). Listening then sends one
        // event carrying an empty list, unlike the consumed case, which sends no event.
        assertEquals(BinaryMessenger.Reply.State.NONE, googlePay(app, "ord-2").state);
        List<BinaryMessenger.ToDart> events = listen(app);
        assertEquals(Collections.emptyList(), events.get(0).value);
    }

    @Test
    public void alipayAnswersItsResultOffTheMainThread() throws InterruptedException {
        AppHost app = AppHost.launch();

        // The Alipay result comes from another thread, so the reply starts as NONE.
        BinaryMessenger.Reply reply = app.call(PayChannel.CHANNEL, "alipay", args("pay_param", "app_id=1&biz_content=x"));
        // Polls at most 100 times with a 10 ms sleep, about one second, idling the main looper
        // each round so a result posted there can reach the reply; it stops as soon as the state
        // changes.
        for (int i = 0; i < 100 && reply.state == BinaryMessenger.Reply.State.NONE; i++) {
            Thread.sleep(10);
            AppHost.idle();
        }

        // The test expects resultStatus "6001" in the result map.
        assertEquals("6001", ((Map<?, ?>) reply.value).get("resultStatus"));
    }

    @Test
    public void weChatPayAnswersWhetherThePayRequestWasSent() {
        AppHost app = AppHost.launch();
        String payParam = "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}";

        // The test expects false, so in this environment the pay request is reported as not sent.
        assertEquals(false, app.call(PayChannel.CHANNEL, "weChatPay", args("pay_param", payParam)).value);
    }
}

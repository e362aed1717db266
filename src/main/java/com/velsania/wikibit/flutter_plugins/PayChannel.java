/*
 * Bridges Flutter payment requests to Google Play billing, Alipay and WeChat Pay. registerWith
 * creates one instance that handles calls on the method channel and streams on the event channel,
 * and that instance owns a MyBillingImpl tied to the activity. Billing and Alipay results come
 * through callbacks or a worker thread and are posted to the UI thread before the reply. The
 * WeChat path replies directly. Each time Flutter listens on the event channel, the lists returned
 * by queryConsumePurchase are streamed to it.
 */
package com.velsania.wikibit.flutter_plugins;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tsy.sdk.pay.google.MyBillingImpl;
import com.velsania.wikibit.BuildConfig;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayChannel implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    public static String TAG = PayChannel.class.getSimpleName();
    public static String CHANNEL = "com.wikibit.paychannel";
    public static String CHANNEL_EXCEPTION = "com.wikibit.paycExceptionhannel";

    static MethodChannel channel;
    static EventChannel eventChannel;

    MethodChannel.Result results;

    private Activity activity;

    /**
     * Created along with each PayChannel, so every new registration also creates a new billing
     * helper.
     */
    private MyBillingImpl myBilling;


    private PayChannel(Activity activity) {
        this.activity = activity;
        myBilling = new MyBillingImpl(activity);
    }

    public static void registerWith(BinaryMessenger binaryMessenger, Activity activity) {
        channel = new MethodChannel(binaryMessenger, CHANNEL);
        PayChannel payChannel = new PayChannel(activity);
        channel.setMethodCallHandler(payChannel);
        eventChannel = new EventChannel(binaryMessenger, CHANNEL_EXCEPTION);
        eventChannel.setStreamHandler(payChannel);

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("googlePay")) {

            String order = call.argument("order");
            String customCode = call.argument("CustomCode");
            // The reply waits for this listener, so if the listener never fires, the Flutter call
            // stays pending.
            myBilling.payments(order, customCode, new MyBillingImpl.QuerySkuListener() {
                @Override
                public void querySku(Map<String, Object> querySkuMap) {
                    try {
                        // Flutter results must be answered on the main thread, so the reply is
                        // posted there whatever thread the listener runs on.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (result != null) {
                                        result.success(querySkuMap);
                                    }

                                } catch (Exception e2) {
                                    // A second reply on the same Result throws, so a listener that
                                    // fires twice only produces this log line.
                                    Log.e(TAG, "==============" + e2.getMessage());
                                }
                            }
                        });
                    } catch (Exception e1) {
                        Log.d(TAG, "==============" + e1.getMessage());
                    }

                }

            });

        } else if (call.method.equals("queryGoogleSku")) {


            // A raw ArrayList taken from the channel. Its elements are passed to querySkus without
            // being checked.
            ArrayList arrayList = call.argument("skuList");
            myBilling.querySkus(arrayList, new MyBillingImpl.QuerySkuListener() {
                @Override
                public void querySku(Map<String, Object> querySkuMap) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                result.success(querySkuMap);
                            } catch (Exception e1) {
                                Log.d(TAG, "==============" + e1.getMessage());
                            }
                        }
                    });

                }

            });

        } else if (call.method.equals("consumePurchase")) {
            Log.d(TAG, "==============消耗所购商品");
            String order = call.argument("order");

            // Replies null as soon as the consume starts, so the reply says nothing about whether
            // the consume succeeded.
            myBilling.queryConsumePurchaseConsume(order);
            try {
                result.success(null);
            } catch (Exception e) {
            }
        } else if (call.method.equals("alipay")) {
          String payParam = call.argument("pay_param");
            // The reply comes later from the worker thread that doAlipay starts.
            doAlipay(payParam,result);
        } else if (call.method.equals("weChatPay")) {
            String payParam = call.argument("pay_param");
            doWXPay(payParam,result);
        }
    }

    /**
     * Runs each time Flutter listens. Every list the helper reports becomes one event, and a
     * failure while starting the query is only logged.
     */
    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        Log.d(TAG, "==============查询google 未消耗商品列表");
        try {
            myBilling.queryConsumePurchase(new MyBillingImpl.QueryConsumePurchaseListener() {
                @Override
                public void consumePurchase(List<Map<String, Object>> data) {
                    events.success(data);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "==============" + e.getMessage());
        }

    }

    /**
     * Empty, so cancelling the stream does not stop the query started in onListen.
     */
    @Override
    public void onCancel(Object arguments) {

    }

    /**
     * Sends WeChat a PayReq built from the pay server's JSON and answers whether it was sent.
     */
    void doWXPay(String payParam, MethodChannel.Result result) {
        try {
            JSONObject json = new JSONObject(payParam);
            PayReq req = new PayReq();
            // getString throws JSONException for a missing key. A payload without "sign", for
            // example, answers false and sends nothing.
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            // The app id comes from the build config, not from the payload's appid field.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, BuildConfig.wxappid);
            // Answers the boolean that sendReq returns, which is not the outcome of the payment.
            result.success(api.sendReq(req));
        } catch (JSONException e) {
            Log.e(TAG, "==============" + e.getMessage());
            result.success(false);
        }
    }


    /**
     * Pays with Alipay off the main thread, then answers its result map on the main thread.
     */
    private void doAlipay(String payParam, MethodChannel.Result result) {
        new Thread(() -> {
            // payV2 runs synchronously and returns the result map, which is why it runs on a new
            // thread and not the main one.
            Map<String, String> payResult = new PayTask(activity).payV2(payParam, true);
            activity.runOnUiThread(() -> result.success(payResult));
        }).start();
    }
}

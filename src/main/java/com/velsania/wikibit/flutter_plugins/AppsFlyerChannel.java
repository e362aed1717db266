/*
 * Forwards analytics events from Flutter to the AppsFlyer SDK over the "appsflyer" channel. Each
 * registerWith call builds a new channel and handler bound to the given activity, without checking
 * for an earlier one.
 */
package com.velsania.wikibit.flutter_plugins;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import io.flutter.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class AppsFlyerChannel  implements MethodChannel.MethodCallHandler {
    public static String TAG = PayChannel.class.getSimpleName();

    public static String CHANNEL = "appsflyer";
    static MethodChannel channel;

    private Activity activity;

    private AppsFlyerChannel(Activity activity) {
        this.activity = activity;

    }

    public static void registerWith(BinaryMessenger binaryMessenger, Activity activity) {

        channel = new MethodChannel(binaryMessenger, CHANNEL);
        AppsFlyerChannel appsFlyerChannel = new AppsFlyerChannel(activity);
        channel.setMethodCallHandler(appsFlyerChannel);

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            // Other method names are ignored. No path in this method calls result, so Flutter
            // never gets a reply, even after an event is logged successfully.
            if (call.method.equals("trackevent")) {
                String name = call.argument("event");
                // The argument is not checked. A wrong argument type surfaces when the map is used,
                // not here. Failures in this block are only logged and no result is sent.
                Map<String,Object> values = call.argument("values");
                // Uses the activity captured at registration as the context for logging.
                AppsFlyerLib.getInstance().logEvent(activity, name, values);
            }
        } catch (Exception e) {

            Log.e(TAG, "===============埋点=" + e.toString());
        }
    }
}

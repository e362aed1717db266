/*
 * Sets the app icon's badge count by calling a launcher content provider with the package name,
 * the main activity class and the number. registerWith installs an instance whose own handler
 * ignores every call. setBadgeNum then replaces that handler with a lambda that answers
 * "com.wikiglobal.push#setBadge". registerWith must run first, because setBadgeNum uses the static
 * channel it creates.
 */
package com.velsania.wikibit.flutter_plugins;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class BadgePlugins implements MethodChannel.MethodCallHandler {
    public static String TAG = BadgePlugins.class.getSimpleName();
    public static String CHANNEL = "com.wikiglobal.push";

    static MethodChannel channel;
    MethodChannel.Result results;
    private Activity activity;

    private BadgePlugins(Activity activity) {
        this.activity = activity;
    }

    public static void registerWith(BinaryMessenger binaryMessenger, Activity activity) {
        channel = new MethodChannel(binaryMessenger, CHANNEL);
        BadgePlugins badgePlugins = new BadgePlugins(activity);
        channel.setMethodCallHandler(badgePlugins);
    }

    public static void setBadgeNum(Activity activity) {
        Log.i("角标记录","传个消息过去============");
        try {
            // Replaces the handler set in registerWith. This try covers only the replacement, not
            // exceptions thrown later inside the lambda.
            channel.setMethodCallHandler((MethodCall call, MethodChannel.Result result) -> {
                if (call.method.equals("com.wikiglobal.push#setBadge")) {
                    Log.i("离线消息","传个消息过去============收到初始化完成的信息了");
                    // badge unboxes into an int, so a call without it throws before any reply is
                    // sent.
                    int badge = call.argument("badge");
                    // Uses the activity passed to setBadgeNum, not the one given to registerWith.
                    setBadge(badge,activity);
                    result.success(null);
                }
            });
        } catch (Exception s) {
            Log.i("error==================", s.toString());
        }
    }
    public static void setBadge(int badge, Activity activity) {
        Log.d(TAG, "setBadge: " + badge);
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", "com.velsania.wikibit");
            bundle.putString("class", "com.velsania.wikibit.MainActivity");
            bundle.putInt("badgenumber", badge);
            // Any exception from resolving or calling the provider is logged and swallowed, so
            // callers cannot tell whether the badge changed.
            activity.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            Log.e(TAG, "setBadgeNum=" + e.getMessage());
        }

    }

    /**
     * Empty, so until setBadgeNum swaps in its lambda, calls on this channel get no reply.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

    }
}

/*
 * Carries badge updates from Flutter and hands an offline push payload to Flutter once the Flutter
 * side is ready. registerWith installs an instance that handles "com.wikiglobal.push#setBadge"
 * through the same launcher provider call as BadgePlugins. sendRemoteMessageToFlutter then
 * replaces that handler with one that waits for "initCompleted" and pushes the saved payload.
 * After that swap, setBadge calls are no longer handled.
 */
package com.velsania.wikibit.flutter_plugins;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class IMPushPlugins implements MethodChannel.MethodCallHandler {
    public static String TAG = IMPushPlugins.class.getSimpleName();
    private static final String CHANNEL = "com.wikiglobal.pushRemote";
    /**
     * Public and static, so it always belongs to the latest registration. getChannel returns this
     * same shared value from any instance.
     */
    public static MethodChannel channel;

    private Activity activity;

    private   IMPushPlugins(Activity activity) {
        this.activity = activity;
    }

    public MethodChannel getChannel() {
        return channel;
    }

    public static void registerWith(BinaryMessenger binaryMessenger, Activity activity) {
        IMPushPlugins imPushPlugins = new IMPushPlugins(activity);
        channel = new MethodChannel(binaryMessenger, CHANNEL);
        channel.setMethodCallHandler(imPushPlugins);
    }

    public static void sendRemoteMessageToFlutter(Map<String, Object> data) {
        Log.i("离线消息","传个消息过去============");
        try {
            // Each call replaces the previous handler, so only the latest payload is delivered.
            // Every later "initCompleted" sends it again, and none of those calls gets a reply.
            channel.setMethodCallHandler((MethodCall call, MethodChannel.Result result) -> {
                if (call.method.equals("initCompleted")) {
                    Log.i("离线消息","传个消息过去============收到初始化完成的信息了");
                    channel.invokeMethod("com.wikiglobal.push#onIMRemotePush",data);
                }
            });
        } catch (Exception s) {
            Log.i("error==================", s.toString());
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("com.wikiglobal.push#setBadge")) {
            try {
                // A missing badge fails the int unboxing, and the empty catch then leaves the call
                // without a reply.
                int badge = call.argument("badge");
                setBadge(badge);
                result.success(null);
            } catch (Exception e) {
            }
        }
    }

    public void setBadge(int badge) {
        Log.d(TAG, "setBadge: " + badge);
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", "com.velsania.wikibit");
            bundle.putString("class", "com.velsania.wikibit.MainActivity");
            bundle.putInt("badgenumber", badge);
            activity.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            Log.e(TAG, "setBadgeNum=" + e.getMessage());
        }

    }
}

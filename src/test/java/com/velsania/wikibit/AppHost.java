package com.velsania.wikibit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.vallatec.wikipaysdklibrary.AuthProvider;
import com.vallatec.wikipaysdklibrary.wifi_pay_sdk.WifiPayManage;
import com.velsania.wikibit.flutter_plugins.AppUpdateChannel;
import com.velsania.wikibit.flutter_plugins.GetTokenChannel;
import com.velsania.wikibit.flutter_plugins.WikiPayChannel;
import com.velsania.wikibit.util.BasicUtils;

import io.flutter.plugin.common.BinaryMessenger;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches MainActivity as Android does, in a process that starts anew (the statics that one
 * process keeps are cleared first), and plays the Dart side through the engine's messenger.
 */
public final class AppHost {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final BinaryMessenger dart;

    private AppHost(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    public static AppHost launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static AppHost launch(Intent intent) {
        newProcess();
        // Android creates the manifest's providers when the process starts; Robolectric leaves it
        // to the test.
        Robolectric.setupContentProvider(AuthProvider.class, "com.velsania.wikibit.authprovider");
        return relaunch(intent);
    }

    /** Another MainActivity in the same process. */
    public static AppHost relaunch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return new AppHost(intent);
    }

    /** Leaves this activity as back does and opens MainActivity again in the same process. */
    public AppHost reopen() {
        controller.pause().stop().destroy();
        return relaunch(new Intent(Intent.ACTION_MAIN));
    }

    public static void newProcess() {
        AppUpdateChannel.appUpdateChannel = null;
        GetTokenChannel.getTokenChannel = null;
        WikiPayChannel.wikiPayChannel = null;
        BaseActivity.bundle = null;
        BasicUtils.fcmToken = null;
        BillingClient.reset();
        try {
            Field manage = WifiPayManage.class.getDeclaredField("wifiPayManage");
            manage.setAccessible(true);
            manage.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Dart's call, answered once the main thread has run what it was handed. */
    public BinaryMessenger.Reply call(String channel, String method, Object arguments) {
        BinaryMessenger.Reply reply = dart.send(channel, method, arguments);
        idle();
        return reply;
    }

    /** The latest message that Java sent to Dart. */
    public BinaryMessenger.ToDart lastToDart() {
        return dart.sentToDart().get(dart.sentToDart().size() - 1);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Drives MainActivity's Flutter channels the way Dart would. Each test launches a fresh app
 * through AppHost, sends method calls on the engine's messenger, and checks the replies, the
 * messages Java sent back to Dart, and what reached preferences, logs, providers or SDK settings.
 * AppHost idles the main looper after each call, so replies posted there are already filled in.
 * The captcha tests read by reflection the settings CallHandler built. The badge test registers
 * its own provider to capture what the badge code passes to the launcher.
 */
package com.velsania.wikibit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrManager;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.geetest.sdk.utils.GT3ServiceNode;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velsania.wikibit.flutter_plugins.AppsFlyerChannel;
import com.velsania.wikibit.flutter_plugins.BadgePlugins;
import com.velsania.wikibit.flutter_plugins.FlutterPlugins;
import com.velsania.wikibit.flutter_plugins.GetTokenChannel;
import com.velsania.wikibit.flutter_plugins.IMPushPlugins;
import com.velsania.wikibit.flutter_plugins.ScanChannel;
import com.velsania.wikibit.flutter_plugins.geetes.CallHandler;
import com.velsania.wikibit.flutter_plugins.geetes.GeetestChannel;
import com.velsania.wikibit.util.BasicUtils;

import io.flutter.plugin.common.BinaryMessenger;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    @Test
    public void tokenChannelAnswersThePushTokens() {
        AppHost app = AppHost.launch();

        // The fcmToken reply must equal what FirebaseMessaging itself resolves, so the channel
        // passes that token on unchanged.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(),
                app.call(GetTokenChannel.CHANNEL, "fcmToken", null).value);
        // Before any Huawei token is saved, huaweiToken answers an empty string rather than null.
        // After saveHWToken, the next call returns the saved value.
        assertEquals("", app.call(GetTokenChannel.CHANNEL, "huaweiToken", null).value);
        BasicUtils.saveHWToken(app.activity, "hw-token-1");
        assertEquals("hw-token-1", app.call(GetTokenChannel.CHANNEL, "huaweiToken", null).value);
        // After these calls, the latest message Java sent to Dart has the method RETURN.
        assertEquals("RETURN", app.lastToDart().method);

        // The next activity, after this one is gone, serves the channel on its own engine.
        AppHost next = app.reopen();
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(),
                next.call(GetTokenChannel.CHANNEL, "fcmToken", null).value);
    }

    @Test
    public void scanHandsTheDecodedTextToDart() {
        AppHost app = AppHost.launch();

        // The scan reply stays open until the scanner's result callback fires. Meanwhile the call
        // has configured QrManager with the blue line colour and ScanType 1.
        BinaryMessenger.Reply reply = app.call(ScanChannel.CHANNEL, "scan", null);
        assertEquals(app.activity.getResources().getColor(R.color.blue), QrManager.getInstance().getConfig().get("LineColor"));
        assertEquals(1, QrManager.getInstance().getConfig().get("ScanType"));
        // Calling the registered callback directly plays the scanner finding a code, and its text
        // completes the pending reply.
        QrManager.getInstance().getResultCallback().onScanSuccess(new ScanResult("https://pay.invalid/q/7"));

        assertEquals("https://pay.invalid/q/7", reply.value);
    }

    /**
     * Sends the JSON text itself as the start call's arguments, not a parsed map.
     */
    static BinaryMessenger.Reply startCaptcha(AppHost app, String json) {
        return app.call(GeetestChannel.CHANNEL, "start", json);
    }

    /** The captcha settings of the channel's handler, as CallHandler set them. */
    static GT3ConfigBean captchaConfig(AppHost app) throws ReflectiveOperationException {
        // Reads the messenger's private methodHandlers map, keyed by channel name, and then
        // CallHandler's private gt3ConfigBean. Renaming either field makes these lookups throw
        // NoSuchFieldException.
        Field handlers = BinaryMessenger.class.getDeclaredField("methodHandlers");
        handlers.setAccessible(true);
        Object handler = ((Map<?, ?>) handlers.get(app.dart)).get(GeetestChannel.CHANNEL);
        Field config = CallHandler.class.getDeclaredField("gt3ConfigBean");
        config.setAccessible(true);
        return (GT3ConfigBean) config.get(handler);
    }

    @Test
    public void captchaAnswersItsResultErrorOrCancel() throws Exception {
        AppHost app = AppHost.launch();

        // With a challenge and success 1, the reply is a map holding geetest_challenge equal to
        // the sent challenge, plus geetest_validate and geetest_seccode.
        Object solved = startCaptcha(app, "{\"lan\":\"pt\",\"gt\":\"g-1\",\"challenge\":\"c-1\",\"success\":1}").value;
        assertEquals("c-1", ((Map<?, ?>) solved).get("geetest_challenge"));
        assertTrue(((Map<?, ?>) solved).containsKey("geetest_validate"));
        assertTrue(((Map<?, ?>) solved).containsKey("geetest_seccode"));
        // A lan of pt is configured as pt-PT.
        assertEquals("pt-PT", captchaConfig(app).getLang());
        // The SDK may still report the dialog closed, off the main thread, after the result.
        GT3Listener listener = captchaConfig(app).getListener();
        // onClosed runs on its own thread, which is joined before the main looper is idled. The
        // test therefore continues only after anything that call posted has run.
        Thread sdk = new Thread(() -> listener.onClosed(2));
        sdk.start();
        sdk.join();
        AppHost.idle();

        // success 1 without a challenge makes the call fail with the error code _21.
        BinaryMessenger.Reply failed = startCaptcha(app, "{\"lan\":\"en\",\"gt\":\"g-1\",\"success\":1}");
        assertEquals("_21", failed.errorCode);

        // closeNextCaptcha has the next dialog closed, which the channel reports as the error code
        // cancel.
        GT3GeetestUtils.closeNextCaptcha();
        assertEquals("cancel", startCaptcha(app, "{\"lan\":\"en\",\"gt\":\"g-1\",\"challenge\":\"c-2\"}").errorCode);
    }

    @Test
    public void captchaFailuresMoveToTheNextServiceNode() throws Exception {
        AppHost app = AppHost.launch();
        String noChallenge = "{\"lan\":\"en\",\"gt\":\"g-1\"}";

        // Each start without a challenge fails, and after each failure the service node moves on:
        // Google North America, then North America, IPv6 and China, in that order.
        startCaptcha(app, noChallenge);
        assertEquals(GT3ServiceNode.NODE_NORTH_GOOGLE, captchaConfig(app).getGt3ServiceNode());
        startCaptcha(app, noChallenge);
        assertEquals(GT3ServiceNode.NODE_NORTH_AMERICA, captchaConfig(app).getGt3ServiceNode());
        startCaptcha(app, noChallenge);
        assertEquals(GT3ServiceNode.NODE_IPV6, captchaConfig(app).getGt3ServiceNode());
        startCaptcha(app, noChallenge);
        assertEquals(GT3ServiceNode.NODE_CHINA, captchaConfig(app).getGt3ServiceNode());
    }

    /** The launcher's badge provider, as BadgePlugins calls it. */
    public static class LauncherBadges extends ContentProvider {
        /**
         * This is static so the test can read the extras after the framework-created provider has
         * handled the call. The loop clears it before each round, so a bundle from an earlier
         * round cannot pass.
         */
        static Bundle last;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only change_badge calls are recorded; any other method leaves last as it was.
            if ("change_badge".equals(method)) {
                last = extras;
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void setBadgeReachesTheLauncherFromBothChannels() {
        AppHost app = AppHost.launch();
        // Registers the recorder under the Huawei launcher authority that the badge code calls.
        Robolectric.setupContentProvider(LauncherBadges.class, "com.huawei.android.launcher.settings");

        for (String channel : new String[]{BadgePlugins.CHANNEL, "com.wikiglobal.pushRemote"}) {
            LauncherBadges.last = null;
            // The badge number is the channel name's length, for example 25 for
            // com.wikiglobal.pushRemote.
            int badge = channel.length();
            BinaryMessenger.Reply reply = app.call(channel, "com.wikiglobal.push#setBadge", Collections.singletonMap("badge", badge));

            // setBadge answers success with a null value. The launcher receives this app's
            // package, MainActivity's class name and the badge number.
            assertEquals(BinaryMessenger.Reply.State.SUCCESS, reply.state);
            assertEquals(null, reply.value);
            assertEquals("com.velsania.wikibit", LauncherBadges.last.getString("package"));
            assertEquals(MainActivity.class.getName(), LauncherBadges.last.getString("class"));
            assertEquals(badge, LauncherBadges.last.getInt("badgenumber"));
        }
    }

    @Test
    public void offlinePushReachesDartOnceItHasStarted() {
        AppHost app = AppHost.launch();
        Map<String, Object> message = new HashMap<>();
        message.put("f", "user-3");

        // The push is handed on before Dart reports initCompleted. Once that call arrives, the
        // latest message to Dart is onIMRemotePush carrying the same map.
        IMPushPlugins.sendRemoteMessageToFlutter(message);
        app.call("com.wikiglobal.pushRemote", "initCompleted", null);

        assertEquals("com.wikiglobal.push#onIMRemotePush", app.lastToDart().method);
        assertEquals(message, app.lastToDart().value);
    }

    @Test
    public void trackEventIsLoggedWithAnalyticsStartedWithTheKey() {
        AppHost app = AppHost.launch();
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("event", "deposit");
        arguments.put("values", Collections.singletonMap("amount", "10"));

        app.call(AppsFlyerChannel.CHANNEL, "trackevent", arguments);

        // The AppsFlyer log must show the SDK started with the configured key, and the event
        // logged as its name followed by its values map.
        String logs = ShadowLog.getLogsForTag("AppsFlyer").toString();
        assertTrue(logs, logs.contains("start with key YOUR_APPSFLYER_DEV_KEY"));
        assertTrue(logs, logs.contains("logEvent deposit {amount=10}"));
    }

    @Test
    public void setLanguageStoresTheLanguage() {
        AppHost app = AppHost.launch();
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("LanguageName", "Português");
        arguments.put("countryCode", "PT");
        arguments.put("languageCode", "pt");

        // setLanguage stores countryCode and languageCode in the Data_country and Data_language
        // files and sets the loading flag in Data_loading to true. LanguageName is not checked
        // here.
        BinaryMessenger.Reply reply = app.call(FlutterPlugins.CHANNEL, "setLanguage", arguments);

        assertEquals(BinaryMessenger.Reply.State.SUCCESS, reply.state);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("PT", context.getSharedPreferences("Data_country", 0).getString("country_dateTime", null));
        assertEquals("pt", context.getSharedPreferences("Data_language", 0).getString("language_dateTime", null));
        assertTrue(context.getSharedPreferences("Data_loading", 0).getBoolean("loading_dateTime", false));
    }
}

/*
 * Launches the app under Robolectric and checks its startup wiring. Every listed method channel
 * must have a handler, two event channels must be registered, and App.context must be the
 * Robolectric application. BgManager must hold that same object. Once the main looper is idle,
 * BasicUtils.fcmToken must equal the token FirebaseMessaging reports.
 */
package com.velsania.wikibit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.FirebaseMessaging;
import com.vallatec.wikipaysdklibrary.common.bgstart.BgManager;
import com.velsania.wikibit.flutter_plugins.AppUpdateChannel;
import com.velsania.wikibit.flutter_plugins.AppsFlyerChannel;
import com.velsania.wikibit.flutter_plugins.BadgePlugins;
import com.velsania.wikibit.flutter_plugins.FlutterPlugins;
import com.velsania.wikibit.flutter_plugins.GetTokenChannel;
import com.velsania.wikibit.flutter_plugins.PayChannel;
import com.velsania.wikibit.flutter_plugins.ScanChannel;
import com.velsania.wikibit.flutter_plugins.SchemeChannel;
import com.velsania.wikibit.flutter_plugins.WikiPayChannel;
import com.velsania.wikibit.flutter_plugins.geetes.GeetestChannel;
import com.velsania.wikibit.util.BasicUtils;

import io.flutter.plugin.common.BinaryMessenger;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchRegistersEveryChannelAndFetchesThePushToken() throws Exception {
        // No intent is passed, so this is a plain start with no link or push data.
        AppHost app = AppHost.launch();

        for (String channel : new String[]{FlutterPlugins.CHANNEL, PayChannel.CHANNEL, AppUpdateChannel.CHANNEL,
                ScanChannel.CHANNEL, AppsFlyerChannel.CHANNEL, WikiPayChannel.CHANNEL, GetTokenChannel.CHANNEL,
                BadgePlugins.CHANNEL, GeetestChannel.CHANNEL, "com.wikiglobal.pushRemote"}) {
            // An unknown method name is sent so the check depends only on a handler being
            // registered, not on any method's behaviour. With no handler the messenger answers
            // NOT_IMPLEMENTED; a registered handler gives some other state. The channel name is
            // the assertion message, so a failure names the channel.
            assertTrue(channel, app.dart.send(channel, "no such method", null).state != BinaryMessenger.Reply.State.NOT_IMPLEMENTED);
        }
        assertTrue(app.dart.hasEventChannel(SchemeChannel.CHANNEL));
        assertTrue(app.dart.hasEventChannel(PayChannel.CHANNEL_EXCEPTION));

        assertSame(RuntimeEnvironment.getApplication(), App.context);
        // BgManager has no getter for this, so reflection reads its private field.
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails the
        // test rather than passing silently.
        Field application = BgManager.class.getDeclaredField("application");
        application.setAccessible(true);
        assertSame(App.context, application.get(BgManager.getInstance()));

        // The token is only stored once queued main-thread work runs, so the looper is idled
        // before BasicUtils.fcmToken is read.
        AppHost.idle();
        assertNotNull(BasicUtils.fcmToken);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), BasicUtils.fcmToken);
    }
}

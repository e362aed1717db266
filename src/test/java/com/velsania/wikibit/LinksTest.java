/*
 * Checks the ways outside data enters the app. A VIEW link given at launch reaches Dart over
 * SchemeChannel, and later links arrive through new intents. A push launch intent's extras are
 * packed into MainActivity.fcm_data as JSON and into the static BaseActivity.bundle.
 * WebCallBackActivity forwards its link to MainActivity and finishes.
 */
package com.velsania.wikibit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.velsania.wikibit.flutter_plugins.SchemeChannel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Test
    public void externalLinksReachDartAtLaunchAndAsNewIntents() {
        AppHost app = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("wikibit://external?page=news&id=1")));

        // The launch link is only checked after Dart starts listening; the assertion expects it to
        // be the last value sent once the listener is attached.
        app.dart.listen(SchemeChannel.CHANNEL, null);
        assertEquals("wikibit://external?page=news&id=1", app.lastToDart().value);

        // newIntent delivers a link to the already running activity, and with the listener
        // attached the test expects it to reach Dart at once.
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wikibit://external?page=news&id=2")));
        assertEquals("wikibit://external?page=news&id=2", app.lastToDart().value);
    }

    @Test
    public void pushLaunchKeepsTheMessageAndTheChatToOpen() throws Exception {
        Intent push = new Intent(Intent.ACTION_MAIN)
                .putExtra("google.message_id", "0:1").putExtra("from", "1234")
                .putExtra("msg_id", "m-1").putExtra("n_title", "Rates").putExtra("Code", "EURUSD")
                .putExtra("imfrom", "user-3").putExtra("openMessageList", true);

        AppHost app = AppHost.launch(push);

        // fcm_data is a JSON string built from the extras. msg_id and n_title sit at top level,
        // and the "Code" extra moves under n_extras with the lowercase key "code". The Firebase
        // key google.message_id is left out.
        JSONObject message = new JSONObject(app.activity.fcm_data);
        assertEquals("m-1", message.getString("msg_id"));
        assertEquals("Rates", message.getString("n_title"));
        assertEquals("EURUSD", message.getJSONObject("n_extras").getString("code"));
        assertFalse(app.activity.fcm_data.contains("google.message_id"));
        // The "imfrom" extra is expected in the static bundle under key "f", next to the
        // openMessageList flag.
        assertEquals("user-3", BaseActivity.bundle.getString("f"));
        assertTrue(BaseActivity.bundle.getBoolean("openMessageList"));
    }

    @Test
    public void webCallbackHandsItsLinkToMainActivity() {
        WebCallBackActivity callback = Robolectric.buildActivity(WebCallBackActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("wikibit://external?page=msg"))).setup().get();

        // The started intent is read from the application shadow, because the callback activity
        // hands the link on instead of handling it; the link travels as the "jpush_data" extra.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("wikibit://external?page=msg", started.getStringExtra("jpush_data"));
        // isFinishing shows the callback activity closes itself right after forwarding.
        assertTrue(callback.isFinishing());
    }
}

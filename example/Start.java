import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.vallatec.wikipaysdklibrary.AuthProvider;
import com.velsania.wikibit.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): launches MainActivity under Robolectric as Android launches it, with the
 * link and string extras given as -Dlink=URI and -Dextras=key=value,key=value; then, standing in
 * for Dart, sends the call -Dchannel -Dmethod -Djson (an event channel is listened to instead) and
 * prints the reply and all that Java sent to Dart meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        String link = System.getProperty("start.link", "");
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            int equals = extra.indexOf('=');
            if (equals > 0) {
                intent.putExtra(extra.substring(0, equals), extra.substring(equals + 1));
            }
        }
        Robolectric.setupContentProvider(AuthProvider.class, "com.velsania.wikibit.authprovider");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        int before = dart.sentToDart().size();

        String channel = System.getProperty("start.channel", "");
        String json = System.getProperty("start.json", "");
        Object arguments = json.isEmpty() ? null : toJava(JsonParser.parseString(json));
        BinaryMessenger.Reply reply = null;
        if (dart.hasEventChannel(channel)) {
            dart.listen(channel, arguments);
        } else {
            reply = dart.send(channel, System.getProperty("start.method", ""), arguments);
        }
        // Answers may come later, from the main thread or from a worker.
        for (int i = 0; i < 20 && (reply == null || reply.state == BinaryMessenger.Reply.State.NONE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println(reply == null ? "listening on " + channel : "reply: " + reply);
        for (BinaryMessenger.ToDart sent : dart.sentToDart().subList(before, dart.sentToDart().size())) {
            System.out.println(sent);
        }
    }

    /** A JSON string becomes a String, an object a Map, a list a List, a whole number an Integer or Long. */
    private static Object toJava(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            json.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), toJava(e.getValue())));
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            json.getAsJsonArray().forEach(e -> list.add(toJava(e)));
            return list;
        }
        if (json.isJsonNull()) {
            return null;
        }
        if (json.getAsJsonPrimitive().isBoolean()) {
            return json.getAsBoolean();
        }
        if (json.getAsJsonPrimitive().isString()) {
            return json.getAsString();
        }
        double number = json.getAsDouble();
        if (number != Math.rint(number)) {
            return number;
        }
        return number == (int) number ? (Object) (int) number : (Object) (long) number;
    }
}

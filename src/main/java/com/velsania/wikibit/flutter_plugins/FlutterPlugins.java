/*
 * Saves the language and country that Flutter selects so native code can read them back through
 * BasicUtils. Each registerWith call replaces the static channel and its handler.
 */
package com.velsania.wikibit.flutter_plugins;

import android.app.Activity;
import android.util.Log;

import com.velsania.wikibit.util.BasicUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Registers "com.wikibit.marketchannel"; "setLanguage" stores the language and answers null.
 */
public class FlutterPlugins implements MethodChannel.MethodCallHandler {
    public static String TAG = FlutterPlugins.class.getSimpleName();
    public static String CHANNEL = "com.wikibit.marketchannel";
    static MethodChannel channel;
    MethodChannel.Result results;
    private Activity activity;

    private FlutterPlugins(Activity activity){
        this.activity = activity;
    }

    public static void registerWith(BinaryMessenger binaryMessenger, Activity activity) {
        channel = new MethodChannel(binaryMessenger, CHANNEL);
        FlutterPlugins flutterPlugins = new FlutterPlugins(activity);
        channel.setMethodCallHandler(flutterPlugins);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Other method names get no reply.
        if (call.method.equals("setLanguage")) {
            // Each argument is read as a String, and a missing key is passed on as null.
            setLanguage(call.argument("LanguageName"), call.argument("countryCode"), call.argument("languageCode"));
            result.success(null);
        }
    }

    private void setLanguage(String LanguageName,String countryCode,String languageCode) {
        // Writes through the application context. LanguageName is only logged, never stored.
        BasicUtils.SetCountryString(activity.getApplicationContext(), countryCode);

        BasicUtils.SetLanguageString(activity.getApplicationContext(), languageCode);
        // Marks loading as true once both codes have been written.
        BasicUtils.SetLoading(activity.getApplicationContext(), true);
        Log.e("TAG","============设置语言======LanguageName="+LanguageName+"---countryCode="+countryCode+"languageCode="+languageCode);
    }


}

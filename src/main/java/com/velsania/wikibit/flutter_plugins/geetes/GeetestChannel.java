/*
 * Registers the "com.wikibit.geetest" method channel with a handler bound to the given activity.
 * All call handling and the captcha flow come from CallHandler, which relies on the activity set
 * in this constructor.
 */
package com.velsania.wikibit.flutter_plugins.geetes;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class GeetestChannel extends CallHandler{

    public static String TAG = GeetestChannel.class.getSimpleName();
    public static String CHANNEL = "com.wikibit.geetest";
    static MethodChannel channel;
    
    public GeetestChannel(Activity activity){
        this.activity=activity;
    }

    public static void registerWith(BinaryMessenger messenger,  Activity activity){
        channel = new MethodChannel(messenger, CHANNEL);
        GeetestChannel geetestChannel = new GeetestChannel(activity);
        channel.setMethodCallHandler(geetestChannel);
    }
    
}

package com.velsania.wikibit.flutter_plugins;

import android.text.TextUtils;

import io.flutter.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

public class SchemeChannel implements EventChannel.StreamHandler {
    private String TAG = SchemeChannel.class.getSimpleName();

    public static String CHANNEL = "com.wikibit.external";
    public static SchemeChannel schemeChannel;

    private EventChannel.EventSink eventSink;
    String data;
    static EventChannel channel;


    public static void registerWith(BinaryMessenger messenger) {
        channel = new EventChannel(messenger, CHANNEL);
        schemeChannel= new SchemeChannel();
        channel.setStreamHandler(schemeChannel);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        this.eventSink=eventSink;
        try {
            // The stored link is not cleared after sending, so each new listen replays the last
            // matching link.
            if(this.eventSink!=null && data!=null && data.contains("wikibit://external")){
                eventSink.success(data);
                 Log.e(TAG, "====66=="+data );
            }
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
    }
    @Override
    public void onCancel(Object arguments) {
       Log.i("FlutterPluginCounter", "FlutterPluginCounter:onCancel");
    }


    public void setData(String itemData){
        try {
            this.data=itemData;
            if(this.eventSink!=null && !TextUtils.isEmpty(data) && data.contains("wikibit://external")){
                eventSink.success(data);
            }
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }

    }


}

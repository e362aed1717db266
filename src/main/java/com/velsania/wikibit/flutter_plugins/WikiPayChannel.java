package com.velsania.wikibit.flutter_plugins;

import android.app.Activity;

import com.vallatec.wikipaysdklibrary.entity.WikiPayResult;
import com.vallatec.wikipaysdklibrary.wifi_pay_sdk.WifiPayManage;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Bridges the "wikipay" method channel to WifiPayManage; the SDK's pay callbacks reply to the most
 * recent auth or verify call.
 */
public class WikiPayChannel  implements  FlutterPlugin, MethodChannel.MethodCallHandler, WifiPayManage.PayCallBack
{
    /**
     * The tag comes from PayChannel, not from this class.
     */
    public static String TAG = PayChannel.class.getSimpleName();
    public static String CHANNEL = "wikipay";
    static MethodChannel channel;
    private Activity activity;
    String appid ;

    public static WikiPayChannel wikiPayChannel;
    public MethodChannel.Result result;
    private WikiPayChannel(Activity activity){
        this.activity=activity;
        // Registers this instance as the pay callback on the shared manager; the static field
        // keeps the latest instance, which the current engine calls.
        WifiPayManage.getInstance(activity.getApplicationContext())
                .setPayCallBack(this);
        wikiPayChannel =this;
    }

    public static void registerWith(BinaryMessenger messenger,  Activity activity){
        channel = new MethodChannel(messenger, CHANNEL);
        WikiPayChannel wikiPayChannel = new WikiPayChannel(activity);
        channel.setMethodCallHandler(wikiPayChannel);

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only auth and verify wait for the payment app, so only they store their result, and
        // payCallBack answers whichever of them arrived last.
        if(call.method.equals("auth") || call.method.equals("verify")){
            this.result =result;
        }
        if(call.method.equals("auth")){
            String userId =call.arguments();
            Log.d(TAG, "===wikipay 授权 userid==="+userId);
            // "init_sdk" must run first to set appid, otherwise auth fails at once; auth itself
            // does not reply, and its answer comes through payCallBack.
            if(userId!=null && activity!=null && appid!=null){
                WifiPayManage.getInstance(activity.getApplicationContext())
                        .init(activity,appid,userId);

            }else {
                Log.e(TAG, "wikipay 授权失败 参数为空");
                result.error("auth", "wikipay 授权失败 参数为空", null);
            }

        }else if(call.method.equals("init_sdk")){
            appid =call.arguments();
            result.success(null);

        }else if(call.method.equals("is_app_installed")){
            try {
                result.success(WifiPayManage.getInstance(activity.getApplicationContext()).checkAppInstalled(activity.getApplicationContext()));
            }catch (Exception e){
                Log.e(TAG, e.getMessage() );
            }

        }else if(call.method.equals("verify")){
            // Passes appid as stored, which is null until "init_sdk" has run.
            WifiPayManage.getInstance(activity.getApplicationContext())
                    .security(appid);
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }

    @Override
    public void payCallBack(WikiPayResult configBean) {
        try {
            // The stored result may already have been answered; a second success throws, and that
            // exception is logged here.
            if(this.result!=null){
                result.success(configBean.toString());
            }
        }catch (Exception e){
            Log.e(TAG, e.getMessage() );
        }

    }

    @Override
    public void payCallBack(String json) {
        try {
            if(this.result!=null){
                result.success(json);
            }
        }catch (Exception e){
            Log.e(TAG, e.getMessage() );
        }

    }
}

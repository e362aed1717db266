/*
 * Lets Flutter fetch push tokens from native code. "huaweiToken" asks the main activity for a
 * token and replies from its callback, while "fcmToken" replies at once from the value held in
 * BasicUtils. Both replies turn a null or empty token into an empty string.
 */
package com.velsania.wikibit.flutter_plugins;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.velsania.wikibit.BaseActivity;
import com.velsania.wikibit.GetHWToken;
import com.velsania.wikibit.util.BasicUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class GetTokenChannel implements MethodChannel.MethodCallHandler {

    public static String TAG = AppUpdateChannel.class.getSimpleName();
    public static GetTokenChannel getTokenChannel;
    public static String CHANNEL = "com.wikibit.getToken";
    static MethodChannel channel;
    private Activity activity;
    private GetTokenChannel(Activity activity) {
        this.activity = activity;
    }

    public static void registerWith(BinaryMessenger binaryMessenger, Activity activity) {
        // Registers once per activity: a later activity, with its own engine, registers anew.
        if (getTokenChannel == null || getTokenChannel.activity != activity) {
            channel = new MethodChannel(binaryMessenger, CHANNEL);
            getTokenChannel = new GetTokenChannel(activity);
            channel.setMethodCallHandler(getTokenChannel);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            if(call.method.equals("huaweiToken")){
                // Requires BaseActivity.mainActivity to be set. If it is null, the call throws,
                // the catch logs it and no reply is sent.
                BaseActivity.mainActivity.getToken(new GetHWToken() {
                    @Override
                    public void huaiWeiToken(String token) {
                        result.success(TextUtils.isEmpty(token) ?  "" : token);
                    }
                });
                // Sent to Flutter as soon as getToken returns, whether or not the callback has
                // replied yet.
                channel.invokeMethod("RETURN",666);
            }else  if(call.method.equals("fcmToken")){

                // Reads the stored token at call time, so the reply is an empty string if no token
                // has been stored yet.
                result.success(TextUtils.isEmpty(BasicUtils.fcmToken) ?  "" : BasicUtils.fcmToken);

            }

        }catch (Exception s){
            Log.e(TAG,s.getMessage());
        }
    }
}

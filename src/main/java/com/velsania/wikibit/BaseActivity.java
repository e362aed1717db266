/*
 * Hosts the Flutter UI and turns launch and new intents into data for Flutter: deep-link URIs go
 * to SchemeChannel, a WikiPay response URI completes WikiPayChannel's stored result, offline IM
 * pushes go to IMPushPlugins, and notification payloads are kept as JSON in fcm_data.
 * super.onCreate triggers configureFlutterEngine, which registers the plugin channels, so they
 * exist before onCreate parses the launch intent. The isGoogle build-channel flag picks which of
 * two intent parsers runs, both at launch and in onNewIntent. The static mainActivity and bundle
 * fields let other code reach the live activity and the offline push extras.
 */
package com.velsania.wikibit;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.Constants;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.velsania.wikibit.entity.MessageFCM;
import com.velsania.wikibit.flutter_plugins.AppUpdateChannel;
import com.velsania.wikibit.flutter_plugins.AppsFlyerChannel;
import com.velsania.wikibit.flutter_plugins.BadgePlugins;
import com.velsania.wikibit.flutter_plugins.FlutterPlugins;
import com.velsania.wikibit.flutter_plugins.GetTokenChannel;
import com.velsania.wikibit.flutter_plugins.IMPushPlugins;
import com.velsania.wikibit.flutter_plugins.PayChannel;
import com.velsania.wikibit.flutter_plugins.ScanChannel;
import com.velsania.wikibit.flutter_plugins.SchemeChannel;
import com.velsania.wikibit.flutter_plugins.WikiPayChannel;
import com.velsania.wikibit.flutter_plugins.geetes.GeetestChannel;
import com.velsania.wikibit.util.BasicUtils;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.view.FlutterMain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends FlutterActivity {
    /**
     * Set in onCreate by casting this, so every concrete subclass must be MainActivity or onCreate
     * throws ClassCastException; cleared when that activity is destroyed.
     */
    public static MainActivity mainActivity;
    public static Bundle bundle;   //离线推送的数据
    public String TAG = MainActivity.class.getSimpleName();
    /**
     * JSON of a notification payload; the Google-channel parser first sets it to the jpush_data
     * extra, which may be null, and only then falls back to the payload keys.
     */
    String fcm_data = null;

    //标记socket 是否初始化
    public boolean isSocketInit = false;
    /**
     * Assigned in configureFlutterEngine as well as in onCreate because the engine is configured
     * during super.onCreate, before onCreate's own assignment runs.
     */
    public boolean isGoogle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "===========BaseActivity====onCreate========");
        // Starts Flutter's loader before super.onCreate creates and configures the engine.
        FlutterMain.startInitialization(this);
        // Kept before super.onCreate, so that getFCMMessage, which runs inside it, may swap it.
        bundle = getIntent().getExtras();
        super.onCreate(savedInstanceState);
        //设置状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }

        mainActivity = (MainActivity) this;
        isGoogle = BasicUtils.isGoogleChannel();
        // Both parsers are passed null here, so they read getIntent(), the intent that launched
        // the activity.
        if (isGoogle) {
            getGoogleSchemeIntentData(null);
        } else {
            getSchemeIntentData(null);
        }
        getFcmToken();

        BadgePlugins.setBadgeNum(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the static only while it still points to this instance, so an old activity
        // destroyed after a newer one started does not wipe the newer reference.
        if (mainActivity == this) {
            mainActivity = null;
        }
    }


    @Override
    public void onPostResume() {
        super.onPostResume();
        StatusBarUtil.setLightMode(this);
    }


    /**
     * Implementations pass a token to the caller through the GetHWToken callback; MainActivity
     * does so at once, within the call.
     */
    public abstract void getToken(GetHWToken getToken);


    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        isGoogle = BasicUtils.isGoogleChannel();
        registerCustomPlugin(flutterEngine);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set after the first pause; nothing in this class sets it back to false.
        isSocketInit = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Runs only on the Google channel, from registerCustomPlugin, so inside super.onCreate. It
     * serializes the developer-defined push keys of the launch extras into fcm_data, and if an
     * "imfrom" extra exists it replaces the static bundle with a new one holding only "f" and
     * "openMessageList".
     */
    private void getFCMMessage() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.getExtras() != null) {
                    Map<String, String> developerDefinedPayload =
                        Constants.MessagePayloadKeys.extractDeveloperDefinedPayload(intent.getExtras());
                    if (developerDefinedPayload != null && developerDefinedPayload.size() > 0) {
                        Gson gson = new Gson();
                        fcm_data = gson.toJson(new MessageFCM(developerDefinedPayload));
                    }
                    String imFrom = intent.getStringExtra("imfrom");
                    if (imFrom != null) {
                        bundle = new Bundle();
                        bundle.putString("f", imFrom);
                        // Defaults to false when the extra is absent.
                        bundle.putBoolean("openMessageList", intent.getBooleanExtra("openMessageList", false));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Last non-WikiPay URI string forwarded to SchemeChannel.
     */
    String schemeData;

    /**
     * 获取 scheme 传过来的数据
     */
    private void getSchemeIntentData(Intent scheme) {
        try {
            // An intent passed in, as from onNewIntent, takes precedence over the launch intent.
            Intent intent = scheme != null ? scheme : getIntent();
            if (intent != null) {
                Uri uri = intent.getData();
                String id = intent.getStringExtra("payload");

                // An intent with a non-empty "payload" extra ends processing here, so its extras
                // and URI are never forwarded.
                if (!TextUtils.isEmpty(id)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("id", id);
                    return;
                }

                // This local shadows the static bundle field, which stays unchanged here.
                Bundle bundle = intent.getExtras();

                if (bundle != null) {
                    // Any extras at all are converted by BasicUtils.openIm and sent to Flutter as
                    // a remote message, even when the intent also carries a URI.
                    Map<String, Object> remoteMessage = BasicUtils.openIm(bundle);
                    Log.i("离线消息", "收到的远程消息：" + remoteMessage);
                    IMPushPlugins.sendRemoteMessageToFlutter(remoteMessage);
                }
                if (uri != null && uri.toString().contains("wikipay://response")) {
                    String data = uri.getQueryParameter("data");
                    WikiPayChannel.wikiPayChannel.result.success(data);
                    Log.d(TAG, "===============WikiPay 授权回调========" + data);
                } else if (uri != null) {
                    schemeData = intent.getData().toString();
                    SchemeChannel.schemeChannel.setData(schemeData);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "===============intent========11" + e.toString());
        }
    }

    /**
     * 获取 scheme 传过来的数据
     */
    private void getGoogleSchemeIntentData(Intent scheme) {
        try {
            // Any exception along the way is logged and ends processing of this intent.
            Intent intent = scheme != null ? scheme : getIntent();
            if (intent != null) {
                //获取 意图的 bundle
                if (intent.getExtras() != null) {
                    // This extra is the one WebCallBackActivity sets when relaying a callback into
                    // MainActivity.
                    fcm_data = intent.getStringExtra("jpush_data");
                    if (fcm_data == null) {
                        Map<String, String> developerDefinedPayload =
                            Constants.MessagePayloadKeys.extractDeveloperDefinedPayload(intent.getExtras());
                        if (developerDefinedPayload != null && developerDefinedPayload.size() > 0) {
                            Gson gson = new Gson();
                            fcm_data = gson.toJson(new MessageFCM(developerDefinedPayload));
                        }
                    }
                }
                String id = intent.getStringExtra("payload");

                // Branch priority is payload, then imfrom, then URI: an intent carrying either
                // extra never reaches the WikiPay or SchemeChannel handling below.
                if (!TextUtils.isEmpty(id)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("id", id);
                } else {
                    String imFrom = intent.getStringExtra("imfrom");
                    if (!TextUtils.isEmpty(imFrom)) {
                        Map<String, Serializable> map = new HashMap<>();
                        map.put("id", imFrom);
                        map.put("openMessageList", intent.getBooleanExtra("openMessageList", false));
                    } else {
                        // Same URI handling as getSchemeIntentData, except that extras are not
                        // forwarded to IMPushPlugins on this path.
                        Uri uri = intent.getData();
                        if (uri != null && uri.toString().contains("wikipay://response")) {
                            String data = uri.getQueryParameter("data");
                            WikiPayChannel.wikiPayChannel.result.success(data);
                            Log.d(TAG, "===============WikiPay 授权回调========" + data);
                        } else if (uri != null) {
                            schemeData = intent.getData().toString();
                            SchemeChannel.schemeChannel.setData(schemeData);
                        } else {
                            if (!TextUtils.isEmpty(fcm_data)) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "===============intent========1" + e.toString());
        }
    }

    /**
     * 这里用于注册自定义 Plugin 使用
     */
    private void registerCustomPlugin(FlutterEngine flutterEngine) {
        // Without an engine no plugin or custom channel is registered and the FCM payload is not
        // read.
        if (flutterEngine == null) {
            Log.e(TAG, "===============注册第3方插件通道 flutterEngine========null");
            return;
        }

        try {
            // Generated plugins are registered before the custom channels.
            GeneratedPluginRegistrant.registerWith(flutterEngine);
            if (isGoogle) {
                // Reads the payload before any custom channel is registered; it only fills fields
                // that are read later.
                getFCMMessage();
            }
            FlutterPlugins.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger(), this);
            PayChannel.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger(), this);
            AppUpdateChannel.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger(), this);
            ScanChannel.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger(), this);
            AppsFlyerChannel.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger(), this);
            WikiPayChannel.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger(), this);
            SchemeChannel.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger());
            GetTokenChannel.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger(), this);
            BadgePlugins.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger(), this);
            // GeetestChannel is registered only when BasicUtils.isPro() is false.
            if (!BasicUtils.isPro()) {
                GeetestChannel.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger(), this);
            }
            Log.d(TAG, "准备初始化插件=============================");
            // Registered last; an exception from any earlier call skips it and every registration
            // after the failing one.
            IMPushPlugins.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger(), this);
        } catch (Exception e) {
            Log.e(TAG, "=============== flutterEngine========" + e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is passed explicitly because getIntent() still returns the original
        // intent after onNewIntent.
        if (isGoogle) {
            getGoogleSchemeIntentData(intent);
        } else {
            getSchemeIntentData(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getFcmToken() {
        Log.d(TAG, "getFcmToken： ");
        try {
            // The token arrives asynchronously, so BasicUtils.fcmToken stays unset until the task
            // completes and is never set when it fails.
            FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed",
                                task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d(TAG, "fcm token = " + token);
                        BasicUtils.fcmToken = token;
                    }
                });
        } catch (Exception e) {
            Log.d(TAG, "fcm token = " + e.getMessage());
        }
    }
}

/*
 * Answers update-related calls from Flutter on one method channel and, when a newer version is
 * published, shows a native update dialog. onMethodCall stores the pending Result, and for
 * "upAppVersions" it copies the dialog texts into fields before calling upApp. upApp parses the
 * same JSON, compares it with the installed version and replies through the stored Result. Closing
 * the dialog later notifies Flutter with "onDismiss" over the static channel.
 */
package com.velsania.wikibit.flutter_plugins;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.velsania.wikibit.R;
import com.velsania.wikibit.entity.AppUpdataEntity;
import com.velsania.wikibit.util.BasicUtils;
import com.velsania.wikibit.view.UpdateDialog;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Handles the app update channel. registerWith keeps the current activity's instance in a static
 * field.
 */
public class AppUpdateChannel implements MethodChannel.MethodCallHandler {
    public static String TAG = AppUpdateChannel.class.getSimpleName();
    public static AppUpdateChannel appUpdateChannel;
    public static String CHANNEL = "com.wikibit.android_app_update_channel";
    /**
     * Only registerWith assigns this, and the dismiss listener reads it, so dismiss events go to
     * the channel from the latest registration.
     */
    static MethodChannel channel;
    /**
     * The Result of the latest call. upApp replies through it, so it must be set before upApp
     * runs.
     */
    private MethodChannel.Result results;
    private Activity activity;
    /**
     * This field and the ones below hold the latest "upAppVersions" arguments. Each new call
     * overwrites them before upApp reads json and the dialog labels.
     */
    private String json;
    private String new_version;
    private String versionTip;
    private String upgradeNextTime;
    private String update_now;
    private String up_content;
    private String upgrade_problem;
    private String downloadAddress;
    private String downloadProgressText;
    private boolean isZh;

    private AppUpdateChannel(Activity activity) {
        this.activity = activity;
    }

    public static void registerWith(BinaryMessenger binaryMessenger, Activity activity) {
        // Registers once per activity: a later activity, with its own engine, registers anew.
        if (appUpdateChannel == null || appUpdateChannel.activity != activity) {
            channel = new MethodChannel(binaryMessenger, CHANNEL);
            appUpdateChannel = new AppUpdateChannel(activity);
            channel.setMethodCallHandler(appUpdateChannel);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Stored for every method, but only the upAppVersions path replies through this field. The
        // other methods reply through the parameter directly.
        this.results = result;
        try {
            if (call.method.equals("UpBiaoshi")) {
                result.success(BasicUtils.GetUpBiaoshi());
                Log.e("TAG", "============升级标识========" + BasicUtils.GetUpBiaoshi());
            } else if (call.method.equals("upAppVersions")) {
                // No reply is sent in this branch. upApp sends it: false when the dialog is shown,
                // true otherwise.
                this.json = call.argument("json");
                this.new_version = call.argument("new_version");
                this.versionTip = call.argument("version_tip");
                this.upgradeNextTime = call.argument("upgrade_next_time");
                this.update_now = call.argument("update_now");
                this.up_content = call.argument("up_content");
                this.upgrade_problem = call.argument("upgrade_problem");
                this.downloadAddress = call.argument("downloadAddress");
                this.downloadProgressText = call.argument("download_progress_text");
                // isZh unboxes into a primitive boolean, so the call must pass it. A missing value
                // throws here, before upApp runs, and the outer catch only logs.
                this.isZh = call.argument("isZh");
                Log.e(TAG, "===============版本信息========" + json);
                upApp();

            } else if (call.method.equals("appChannel")) {
                // A fixed answer that does not depend on the device or the build.
                result.success("perfect_googleplay");
            } else if (call.method.equals("getAndroidStore")) {
                result.success(BasicUtils.GetCode());
            } else if (call.method.equals("getVersions")) {
                try {
                    this.json = call.argument("json");
                    AppUpdataEntity appUpdataEntity = new Gson().fromJson(json, AppUpdataEntity.class);
                    AppUpdataEntity.MarketBean googleBean = BasicUtils.getGoogleMaxData(appUpdataEntity.getMarket(), activity, appUpdataEntity.getVersion());
                    // Example: a matched entry with compulsoryisenable true answers true. A null
                    // entry, a false flag or any parse error answers false.
                    if (googleBean != null && googleBean.getCompulsoryisenable()) {
                        result.success(true);
                    } else {
                        result.success(false);
                    }
                } catch (Exception e) {

                    result.success(false);
                }


            }


        } catch (Exception s) {
            // A method name not listed here gets no reply. So does any call that throws outside
            // the inner try.
            Log.e(TAG, s.getMessage());
        }
    }

    /**
     * Replies false when a newer version exists and the dialog is shown, and true when no update
     * is needed, no market entry matches or the version JSON can't be read.
     */
    public void upApp() {

        try {
            AppUpdataEntity appUpdataEntity = new Gson().fromJson(json, AppUpdataEntity.class);

            // BasicUtils picks the market entry from the market list, the activity and the
            // published version. Null means no entry applies, which leads to the true answer
            // below.
            AppUpdataEntity.MarketBean googleBean = BasicUtils.getGoogleMaxData(appUpdataEntity.getMarket(), activity, appUpdataEntity.getVersion());

            if (appUpdataEntity.getVersion() != null && googleBean != null) {

                // Versions compare part by part, e.g. 1.10.0 > 1.9.9. A value that does not parse
                // throws NumberFormatException, and the catch below answers true.
                long appVersion = BasicUtils.versionNumber(appUpdataEntity.getVersion());
                long localVersion = BasicUtils.versionNumber(BasicUtils.getAppVersionName(activity));

                if (appVersion > localVersion) {
                    Log.e(TAG, "=========100000======版本信息========" + new Gson().toJson(appUpdataEntity));
                    UpdateDialog updateDialog = new UpdateDialog(activity, R.style.song_option_dialog, appUpdataEntity, googleBean, appUpdataEntity.isCompulsoryisenable(), versionTip, update_now, upgradeNextTime, downloadProgressText);
                    // The dialog is posted to this thread's looper and shown 10 ms later. By then
                    // the dismiss listener below, set on the same thread, is already attached.
                    new Handler().postDelayed(() -> {
                        try {
                            // Back presses and outside touches cannot close the dialog, so only
                            // UpdateDialog's own handling ends it.
                            updateDialog.setCancelable(false);
                            updateDialog.setCanceledOnTouchOutside(false);
                            // Only compulsory updates with compulsoryType 1 hide the cancel
                            // option. Compulsory updates of any other type still show it.
                            if (appUpdataEntity.isCompulsoryisenable() && appUpdataEntity.getCompulsoryType() == 1) {
                                //隐藏取消按钮
                                updateDialog.hideCancelMenu();
                            }
                            updateDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 10);

                    updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Sends true on each dismissal and carries no detail about how the
                            // dialog was closed.
                            channel.invokeMethod("onDismiss", true);
                        }
                    });


                    // Answered right away while the dialog is still pending, so Flutter learns
                    // that an update is being offered before the user acts.
                    results.success(false);
                } else {
                    // results is null only if upApp runs before any method call has stored a
                    // Result.
                    if (results != null) {
                        results.success(true);
                    }
                }

            } else {
                if (results != null) {
                    results.success(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (results != null) {
                results.success(true);
            }
        }
    }
}

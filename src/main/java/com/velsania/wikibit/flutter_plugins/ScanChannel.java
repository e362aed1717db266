/*
 * Exposes a QR scanner to Dart over the "com.wikibit.scan" method channel. registerWith binds one
 * handler that holds the activity. A "scan" call builds a fresh QrConfig and starts the QrManager
 * scanner, and a successful scan answers that same call with the decoded content. The activity
 * supplies both the launch context for the scanner and the colour resource for the scan line, so
 * it must still be alive when a scan is requested.
 */
package com.velsania.wikibit.flutter_plugins;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;

import com.velsania.wikibit.R;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class ScanChannel implements MethodChannel.MethodCallHandler  {
    public static String TAG = ScanChannel.class.getSimpleName();
    public static String CHANNEL = "com.wikibit.scan";
    /**
     * Static, so each registerWith replaces the channel kept from any earlier registration.
     */
    static MethodChannel channel;
    MethodChannel.Result results;
    private Activity activity;
    private ScanChannel(Activity activity){
        this.activity=activity;
    }

    public static void registerWith(BinaryMessenger messenger,  Activity activity){
        channel = new MethodChannel(messenger, CHANNEL);
        ScanChannel scanChannel = new ScanChannel(activity);
        channel.setMethodCallHandler(scanChannel);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only the "scan" method is handled, and its Result is passed down so the asynchronous
        // scan callback can answer it later.
        if(call.method.equals("scan")){
            scan(result);
        }
    }

    private void scan(final MethodChannel.Result  results) {
        try {
            // Built anew for every scan call, so no settings carry over from one scan to the next.
            QrConfig qrConfig = new QrConfig.Builder()
                    .setDesText("(识别二维码)")//扫描框下文字
                    .setShowDes(false)//是否显示扫描框下面文字
                    .setShowLight(false)//显示手电筒按钮
                    .setShowTitle(false)//显示Title
                    .setShowAlbum(false)//显示从相册选择按钮
                    .setCornerColor(Color.TRANSPARENT)//设置扫描框颜色
                    .setLineColor(activity.getResources().getColor(R.color.blue))//设置扫描线颜色
                    .setLineSpeed(2000)//设置扫描线速度
                    .setScanType(1)//设置扫码类型
                    .setScanViewType(1)//设置扫描框类型
                    .setCustombarcodeformat(25)//自定义条码格式
                    .setPlaySound(false)//是否扫描成功后bi~的声音
                    .setNeedCrop(true)//从相册选择二维码之后再次截取二维码
                    .setIsOnlyCenter(false)//是否只识别框中内容
                    .setTitleText("扫描二维码")//设置Tilte文字
                    .setTitleBackgroudColor(Color.BLUE)//设置状态栏颜色
                    .setTitleTextColor(Color.BLACK)//设置Title文字颜色
                    .setShowZoom(false)//是否手动调整焦距
                    .setAutoZoom(false)//是否自动调整焦距
                    .setFingerZoom(true)//是否开启双指缩放
                    .setScreenOrientation(1)//设置屏幕方向
                    .setDoubleEngine(true)//是否开启双引擎识别
                    .setOpenAlbumText("选择要识别的图片")//打开相册按钮文字
                    .setLooperScan(false)//连扫（不会终止扫描）
                    .setLooperWaitTime(5 * 1000)//连扫间隔时间
                    .setScanLineStyle(3)//扫描线的样式
                    .setAutoLight(false)//自动开关闪光灯
                    .setShowVibrator(false)//识别成功时是否震动
                    .create();

            // QrManager is a shared instance, so init replaces its config right before startScan
            // opens the scanner from the activity.
            QrManager.getInstance()
                    .init(qrConfig)
                    .startScan(
                            activity,
                    new QrManager.OnScanResultCallback() {
                        @Override
                        public void onScanSuccess(ScanResult scanResult) {
                            Log.e(TAG, "onScanSuccess: "+scanResult);
                            try {
                                if(results!=null){
                                    // Replies with only the text content of the ScanResult, not
                                    // the whole object.
                                    results.success(scanResult.getContent());
                                }
                            }catch (Exception e){
                                // Exceptions from replying, such as a second reply to the same
                                // call, are logged so they never escape the scanner callback.
                                Log.e(TAG, e.toString());
                            }
                        }
                    });

        }catch (Exception e){
            // A failure while building the config or starting the scanner is only logged, and no
            // reply is sent for that call.
            Log.e(TAG, "Exception: "+e.getMessage() );
        }

    }

}

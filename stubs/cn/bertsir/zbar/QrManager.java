/*
 * Stand-in for the zbar QR scanner (a camera device, not here): startScan keeps the configuration
 * and the callback; with no camera, the host hands a decoded result to getResultCallback().
 */
package cn.bertsir.zbar;

import android.app.Activity;

import cn.bertsir.zbar.Qr.ScanResult;

public class QrManager {
    private static final QrManager instance = new QrManager();
    private QrConfig config;
    private OnScanResultCallback resultCallback;

    public static QrManager getInstance() {
        return instance;
    }

    public QrManager init(QrConfig config) {
        this.config = config;
        return this;
    }

    public void startScan(Activity activity, OnScanResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public QrConfig getConfig() {
        return config;
    }

    public OnScanResultCallback getResultCallback() {
        return resultCallback;
    }

    public interface OnScanResultCallback {
        void onScanSuccess(ScanResult result);
    }
}

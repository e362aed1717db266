/*
 * Client side of an app-to-app payment flow that starts a payment app by package name with intents
 * carrying a launchType ("auth", "verify" or "pay") and request fields, and receives replies
 * through WifiService. A single instance, created by getInstance with the first context given,
 * holds that context, the chosen package name and the registered callback. Each launch method
 * calls checkAppInstalled first, which sets installPkgName for the launch that follows. Pay
 * replies pass through result to a main-looper handler and on to the PayCallBack, while auth
 * replies relaunch the host app via authResult. bandingService and unbindService separately bind
 * an AIDL service in the first package.
 */
package com.vallatec.wikipaysdklibrary.wifi_pay_sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.vallatec.wikipaysdklibrary.common.bgstart.api.PermissionLisenter;
import com.vallatec.wikipaysdklibrary.common.bgstart.impl.BgStart;
import com.vallatec.wikipaysdklibrary.common.bgstart.utils.Miui;
import com.vallatec.wikipaysdklibrary.entity.WikiPayResult;

import org.json.JSONObject;

import velsania.wikibank.IMyAidlInterface;

public class WifiPayManage {
    private static final String TAG = WifiPayManage.class.getSimpleName();
    private static WifiPayManage wifiPayManage;
    /**
     * Candidate payment app packages in order of preference; checkAppInstalled picks the first one
     * that is installed.
     */
    final String[] pkgName = {"velsania.wikibank", "velsania.wikimessager"};
    private final Context context;
    /**
     * Set only by checkAppInstalled; the launch methods read it right after that check returns
     * true.
     */
    private String installPkgName;
    private final MyHandler handler;
    private PayCallBack payCallBack;
    /**
     * Remote interface, null until onServiceConnected runs after bandingService.
     */
    private IMyAidlInterface service;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder ibinder) {//绑定成功后会回调到此处
            service = IMyAidlInterface.Stub.asInterface(ibinder);
            if (service != null) {
                try {
                    // The fixed string "123" is sent once per connection; a RemoteException is
                    // only printed.
                    service.basicTypes("123");
                    Log.e("TAG", "=========service发送成功==========");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    };

    private WifiPayManage(Context context) {
        this.context = context;
        handler = new MyHandler();
    }

    /**
     * Lazily creates the single instance; the context from the first call is kept in the static
     * field and contexts passed later are ignored.
     */
    public static WifiPayManage getInstance(Context context) {
        if (wifiPayManage == null) {
            wifiPayManage = new WifiPayManage(context);
        }
        return wifiPayManage;
    }

    /**
     * When the Miui check passes, the auth launch waits until the background-start permission is
     * granted; cancel and denial only log, so nothing is launched. Otherwise openApp runs at once.
     */
    public void init(Activity activity, String appId, String userId) {
        if (Miui.isMIUI()){
            BgStart.getInstance().requestStartPermisstion(activity, new PermissionLisenter() {
                @Override
                public void onGranted() {
                    Log.e(TAG, "onGranted");
                    openApp(appId, userId);
                }

                @Override
                public void cancel() {
                    Log.e(TAG, "cancel");
                }

                @Override
                public void onDenied() {
                    Log.e(TAG, "onDenied");
                }
            }, "oppo", "vivo", "meizu");
        } else {
            openApp(appId, userId);
        }

    }

    /**
     * Brings the host app's own launch activity forward with the decoded auth reply as the "data"
     * extra; any failure, such as a package without a launch intent, is logged instead of thrown.
     */
    public void authResult(String data) {
        Log.e(TAG, "package -> "+ context.getPackageName() + "  authResult: " + data);
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.putExtra("data", data);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "authResult: " + e.toString() );
        }
    }

 
    /**
     * Sends a "verify" request; like the auth openApp it needs an installed payment app and a
     * non-empty appId, and shows a toast otherwise.
     */
    public void security(String appId){
        if (checkAppInstalled(context)) {
            if (!TextUtils.isEmpty(appId)) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(installPkgName);
                intent.putExtra("launchType", "verify");
                intent.putExtra("appId", appId);
                intent.putExtra("packageName", getAppName(context));
                context.startActivity(intent);
            } else { 
                Toast.makeText(context, "appId不可为空", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "未安装WifiPayApp", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a "pay" request carrying the order fields as given, with no emptiness check on them;
     * the payment app replies through WifiService, which calls result.
     */
    public void openApp(String mchId, String prepayId, String pkg, String nonceStr, String sign, String timestamp) {
        if (checkAppInstalled(context)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(installPkgName);
            intent.putExtra("launchType", "pay");
            intent.putExtra("mchId", mchId);
            intent.putExtra("prepayId", prepayId);
            intent.putExtra("package", pkg);
            intent.putExtra("noncestr", nonceStr);
            intent.putExtra("sign", sign);
            intent.putExtra("timestamp", timestamp);
            intent.putExtra("packageName", getAppName(context));
            Log.e("TAG", "======packageName======" + getAppName(context));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "未安装WifiPayApp", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Sends an "auth" request with appId, userId and this app's package name; the reply comes back
     * through WifiService to authResult.
     */
    public void openApp(String appId, String userId) {
        if (checkAppInstalled(context)) {
            if (!TextUtils.isEmpty(appId)) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(installPkgName);
                intent.putExtra("launchType", "auth");
                intent.putExtra("appId", appId);
                intent.putExtra("userId", userId);
                intent.putExtra("packageName", getAppName(context));
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "appId不可为空", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(context, "未安装WifiPayApp", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 检查是否安装支付包
     * @param context
     * @return
     */
    public boolean checkAppInstalled(Context context) {
        // Tries pkgName[0], then pkgName[1]: with only the second installed, the first lookup
        // throws, the second succeeds, installPkgName becomes pkgName[1] and true is returned.
        // With neither installed, installPkgName keeps its previous value and false is returned.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName[0], 0);
            Log.e(TAG, "checkAppInstalled: packageInfo = " + packageInfo.toString() );
            installPkgName = pkgName[0];
        } catch (PackageManager.NameNotFoundException e) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(pkgName[1], 0);
                installPkgName = pkgName[1];
            } catch (PackageManager.NameNotFoundException n) {
                packageInfo = null;
                e.printStackTrace();
            }
        }
        return packageInfo != null;
    }

    /**
     * 获取包名
     * @param context
     * @return
     */
    synchronized public static String getAppName(Context context) {
        String info = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context
                    .getPackageName(), 0);
            // Yields this app's own package name, or null if the lookup throws.
            info = packageInfo.applicationInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
        

    /**
     * 绑定服务
     * @param context
     */
    public void bandingService(Context context) {
        // Binds by explicit package plus action; the toast only reports whether the bind request
        // was accepted, while the connection itself arrives later in onServiceConnected.
        Intent intent = new Intent();
        intent.setPackage("velsania.wikibank");
        intent.setAction("com.ecarx.membercenter.action.GUIDE");//服务端Service的action
        boolean isBandSuc = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);//绑定服务
        if (isBandSuc) {
            Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 解绑服务
     * @param context
     */
    public void unbindService(Context context) {
        // Pairs with bandingService on the same context.
        if (mServiceConnection != null) {
            context.unbindService(mServiceConnection);
        }
    }

 
    public void result(String result) {
        if (handler != null) {
            // Posts to the main-looper handler so the callback runs on the UI thread even though
            // WifiService calls this from a binder thread; handleMessage is then invoked directly
            // inside that posted task.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.obj = result;
                    handler.handleMessage(message);
                }
            });
        }
    }

    /**
     * Only one callback is kept; a later call replaces it, and replies that arrive while none is
     * set are dropped.
     */
    public void setPayCallBack(PayCallBack payCallBack) {
        this.payCallBack = payCallBack;
    }


    protected WikiPayResult getResultMap(String data) {
        // Returns null for null input and also when parsing fails before the object is built, as
        // with {"code":"0"} lacking transactionNo; {"code":"0","transactionNo":"T1"} yields a
        // result holding those two strings.
        if (data == null) {
            return null;
        }
        String code = null;
        String transactionNo = null;
        WikiPayResult payResult = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            code = jsonObject.getString("code");
            transactionNo = jsonObject.getString("transactionNo");
            payResult = new WikiPayResult();
            payResult.setCode(code);
            payResult.setTransactionNo(transactionNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payResult;
    }

    /**
     * 回调
     */
    public interface PayCallBack {
        void payCallBack(String result);
        void payCallBack(WikiPayResult userInfo);
    }

 
    /**
     * Handler that turns a posted message into a String callback.
     */
    private class MyHandler extends Handler {
        // The main looper: the manager may first be made on a binder thread, which has none.
        public MyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (payCallBack != null) {
                // msg.obj holds the raw JSON reply given to result, forwarded unparsed to the
                // String overload.
                String result = msg.obj.toString();
                payCallBack.payCallBack(result);
            }
        }
    }

    public enum LaunchType {
        PAY, AUTH
    }

}

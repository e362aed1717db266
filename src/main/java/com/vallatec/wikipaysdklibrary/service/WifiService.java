/*
 * Bound service that takes JSON strings from another app over an AIDL binder and passes them to
 * WifiPayManage: "pay" replies go on as the raw JSON, and any other launchType is treated as an
 * authorization reply whose Base64 "data" field is decoded first.
 */
package com.vallatec.wikipaysdklibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vallatec.wikipaysdklibrary.wifi_pay_sdk.WifiPayManage;

import java.util.Map;

import velsania.wikibank.IMyAidlInterface;

public class WifiService extends Service {
    private static final String TAG = WifiService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent i) {
        return anInterface;
    }

    IMyAidlInterface.Stub anInterface = new IMyAidlInterface.Stub() {
        @Override
        public void basicTypes(String str) throws RemoteException {
            TypeToken<Map<String, String>> token = new TypeToken<Map<String, String>>() {
            };
            Gson gson = new GsonBuilder().create();
            Map<String, String> map = gson.fromJson(str, token.getType());
            Log.e(TAG, "map: " + map.get("data") );
            // Messages without a launchType entry are dropped silently.
            if (map.get("launchType") != null) {
                String result = map.get("launchType");
                if (result.equals("pay")) {
                    WifiPayManage.getInstance(getApplicationContext()).result(str);
                } else {
                    String data = map.get("data");
                    // Decodes with the NO_PADDING flag and builds the string in the platform
                    // default charset before authResult relaunches the host app.
                    byte[] encode = Base64.decode(data.getBytes(), Base64.NO_PADDING);
                    String decode = new String(encode);
                    Log.e(TAG, "basicTypes: auth " + decode);
                    WifiPayManage.getInstance(getApplicationContext()).authResult(decode);
                }
            }

        }
    };
}

/*
 * Concrete activity that BaseActivity casts itself to: after the base setup it initializes and
 * starts the AppsFlyer SDK, and it answers getToken by passing BasicUtils.getHWToken(this)
 * straight to the callback.
 */
package com.velsania.wikibit;

import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.velsania.wikibit.util.BasicUtils;

public class MainActivity extends BaseActivity {
    private String TAG = MainActivity.class.getSimpleName();
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "===========BaseActivity====onCreate========");
        super.onCreate(savedInstanceState);
        // No conversion listener is given, so attribution results are not delivered here.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, null, this);
        AppsFlyerLib.getInstance().start(this);
    }

    @Override
    public void getToken(GetHWToken getToken) {
        getToken.huaiWeiToken(BasicUtils.getHWToken(this));
    }
}

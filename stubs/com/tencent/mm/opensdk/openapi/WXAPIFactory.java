/*
 * Stand-in for WeChat's WXAPIFactory (a payment service, not rebuilt here): WeChat is not
 * installed, so no request is sent and every payment stays unpaid.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return req -> false;
    }
}

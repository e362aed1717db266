/* Stand-in for WeChat's IWXAPI (a payment service, not rebuilt here). */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
    boolean sendReq(PayReq req);
}

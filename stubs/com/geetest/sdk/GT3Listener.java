/* Stand-in for the Geetest GT3 captcha SDK (a sign-in service, not rebuilt here); see GT3GeetestUtils. */
package com.geetest.sdk;

public abstract class GT3Listener {
    public abstract void onDialogReady(String msg);

    public abstract void onReceiveCaptchaCode(int code);

    public abstract void onDialogResult(String result);

    public abstract void onStatistics(String result);

    public abstract void onClosed(int num);

    public abstract void onSuccess(String result);

    public abstract void onFailed(GT3ErrorBean errorBean);

    public abstract void onButtonClick();
}

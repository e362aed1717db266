/*
 * Stand-in for the Geetest GT3 captcha SDK (a sign-in service, not rebuilt here). There is no
 * captcha dialog: in the custom flow, startCustomFlow() asks for the API1 data (onButtonClick);
 * getGeetest() then reports a solved captcha made from the API1 challenge (onReceiveCaptchaCode(1)
 * and onDialogResult), or onFailed with code "_21" when gt or challenge is missing.
 * showSuccessDialog() leads to onSuccess. The host may have the user close the next captcha
 * instead (closeNextCaptcha): then getGeetest reports onClosed.
 */
package com.geetest.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GT3GeetestUtils {
    private static boolean closeNext;
    private GT3ConfigBean config;

    /** The host's call: the user closes the next captcha instead of solving it. */
    public static void closeNextCaptcha() {
        closeNext = true;
    }

    public GT3GeetestUtils(Context context) {
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    public void startCustomFlow() {
        config.getListener().onButtonClick();
    }

    public void getGeetest() {
        GT3Listener listener = config.getListener();
        JSONObject api1 = config.getApi1Json();
        String gt = api1 == null ? "" : api1.optString("gt");
        String challenge = api1 == null ? "" : api1.optString("challenge");
        if (gt.isEmpty() || challenge.isEmpty()) {
            listener.onFailed(new GT3ErrorBean("_21", "API1 data holds no gt or challenge"));
            return;
        }
        listener.onDialogReady("ready");
        if (closeNext) {
            closeNext = false;
            listener.onClosed(1);
            return;
        }
        listener.onReceiveCaptchaCode(1);
        try {
            String validate = Integer.toHexString(challenge.hashCode());
            JSONObject result = new JSONObject();
            result.put("geetest_challenge", challenge);
            result.put("geetest_validate", validate);
            result.put("geetest_seccode", validate + "|seccode");
            listener.onDialogResult(result.toString());
        } catch (JSONException e) {
            listener.onFailed(new GT3ErrorBean("_21", e.getMessage()));
        }
    }

    public void showSuccessDialog() {
        config.getListener().onSuccess("success");
    }

    public void showFailedDialog() {
    }

    public void destory() {
    }
}

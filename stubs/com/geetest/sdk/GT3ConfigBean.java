/* Stand-in for the Geetest GT3 captcha SDK (a sign-in service, not rebuilt here); see GT3GeetestUtils. */
package com.geetest.sdk;

import com.geetest.sdk.utils.GT3ServiceNode;

import org.json.JSONObject;

public class GT3ConfigBean {
    private GT3Listener listener;
    private JSONObject api1Json;
    private String lang;
    private GT3ServiceNode serviceNode;

    /**
     * The pattern, back-key, outside-touch and both timeout setters drop their values here, while
     * the real bean keeps them for the captcha.
     */
    public void setPattern(int pattern) {
    }

    public void setUnCanceledOnTouchKeyCodeBack(boolean unCanceled) {
    }

    public void setCanceledOnTouchOutside(boolean canceled) {
    }

    public void setTimeout(int timeout) {
    }

    public void setWebviewTimeout(int timeout) {
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public void setGt3ServiceNode(GT3ServiceNode serviceNode) {
        this.serviceNode = serviceNode;
    }

    public GT3ServiceNode getGt3ServiceNode() {
        return serviceNode;
    }

    public void setListener(GT3Listener listener) {
        this.listener = listener;
    }

    public GT3Listener getListener() {
        return listener;
    }

    public void setApi1Json(JSONObject api1Json) {
        this.api1Json = api1Json;
    }

    public JSONObject getApi1Json() {
        return api1Json;
    }
}

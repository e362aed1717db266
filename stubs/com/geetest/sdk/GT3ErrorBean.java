/* Stand-in for the Geetest GT3 captcha SDK (a sign-in service, not rebuilt here); see GT3GeetestUtils. */
package com.geetest.sdk;

public class GT3ErrorBean {
    /** The error code. */
    public String a;
    /** The error message. */
    public String b;

    public GT3ErrorBean(String code, String message) {
        a = code;
        b = message;
    }

    @Override
    public String toString() {
        return a + ": " + b;
    }
}

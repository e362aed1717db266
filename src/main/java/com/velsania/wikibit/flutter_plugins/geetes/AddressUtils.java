/*
 * Builds the captcha server addresses by joining the base, the action and the risk type's name,
 * for example register-slide or validate-slide.
 */
package com.velsania.wikibit.flutter_plugins.geetes;

import android.content.Context;

/**
 * The API1 (register) and API2 (validate) addresses under Constants.ADDRESS_DEFAULT_BASE.
 */
public class AddressUtils {

    public static String getRegister(Context context, RiskTypeEnum riskType) {
        // The t parameter is the current time in milliseconds, so each register address differs.
        return Constants.ADDRESS_DEFAULT_BASE + "register-" + riskType.getName() + "?t=" + System.currentTimeMillis();
    }

    public static String getValidate(Context context, RiskTypeEnum riskType) {
        return Constants.ADDRESS_DEFAULT_BASE + "validate-" + riskType.getName();
    }
}

/*
 * Reads the hidden SystemProperties class by reflection. The result is true only when the MIUI
 * version-name property is non-empty, and false when it is empty or any step throws.
 */
package com.vallatec.wikipaysdklibrary.common.bgstart.utils;

import android.text.TextUtils;

/**
 * Tells a MIUI system by its version property.
 */
public class Miui {

    public static boolean isMIUI() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String name = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(name);
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Reads and writes single strings in private preference files chosen by name.
 */
package com.velsania.wikibit.util;

import android.content.Context;

/**
 * String values kept in named SharedPreferences files.
 */
public class SharedPreferencesUtils {

    public static String getStringValue(Context context, String fileName, String key, String defaultValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putStringValue(Context context, String fileName, String key, String value) {
        // commit writes to disk synchronously on the calling thread before it returns.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}

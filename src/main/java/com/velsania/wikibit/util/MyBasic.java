/*
 * Reads the installed app's version name and strips its dots, e.g. "2.1.3" gives "213"; any
 * failure, including a null version name, yields null.
 */
package com.velsania.wikibit.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class MyBasic {
    //版本号带小数点改为不带小数点
    public static String GetDeleteShort(String num) {
        // Removes every dot, so "1.10" and "11.0" both give "110".
        return num.replace(".", "");
    }


    //获取不带小数点的版本号，失败返回null
    public static String getAppInfo(Context context) {
        try {
            String pkName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(pkName, 0);
            String versionName = info.versionName;
            return MyBasic.GetDeleteShort(versionName);
        } catch (Exception e) {
            return null;
        }
    }
}

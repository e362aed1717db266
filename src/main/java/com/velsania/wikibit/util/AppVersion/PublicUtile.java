package com.velsania.wikibit.util.AppVersion;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the update APK is downloaded: getApkDownPath(context) + TestApkName.
 */
public class PublicUtile {
    public static final String TestApkName = "app_update.apk";

    /**
     * The app's own download folder, ending with a separator.
     */
    public static String getApkDownPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}

package com.vallatec.wikipaysdklibrary.common.bgstart.impl;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.vallatec.wikipaysdklibrary.common.bgstart.BgManager;
import com.vallatec.wikipaysdklibrary.common.bgstart.api.PermissionLisenter;

/**
 * Asks MIUI for the permission to start screens from the background: granted at once when the
 * system already allows it; else the system's permission screen opens, and on the user's return
 * the permission is checked again (granted or denied); cancelled when no such screen exists.
 */
public class BgStart {
    /** MIUI's app-op for starting activities from the background. */
    static final int OP_BACKGROUND_START_ACTIVITY = 10021;
    private static final BgStart instance = new BgStart();

    public static BgStart getInstance() {
        return instance;
    }

    public void requestStartPermisstion(Activity activity, PermissionLisenter lisenter, String... otherSystems) {
        if (isAllowed(activity)) {
            lisenter.onGranted();
            return;
        }
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            lisenter.cancel();
            return;
        }
        BgManager.getInstance().whenResumed(activity, () -> {
            if (isAllowed(activity)) {
                lisenter.onGranted();
            } else {
                lisenter.onDenied();
            }
        });
        activity.startActivity(intent);
    }

    static boolean isAllowed(Context context) {
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = (int) AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class)
                    .invoke(ops, OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }
}

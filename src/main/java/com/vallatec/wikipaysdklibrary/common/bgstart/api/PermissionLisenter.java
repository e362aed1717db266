package com.vallatec.wikipaysdklibrary.common.bgstart.api;

/**
 * The answer to a background-start permission request.
 */
public interface PermissionLisenter {
    void onGranted();

    void cancel();

    void onDenied();
}

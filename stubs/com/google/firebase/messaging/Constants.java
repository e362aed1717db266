/*
 * Stand-in for Firebase Cloud Messaging's Constants (a push service, not rebuilt here): only the
 * payload helper that the app calls.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class Constants {
    public static final class MessagePayloadKeys {
        /** The string extras of a push, less the keys that the push service itself sets. */
        public static Map<String, String> extractDeveloperDefinedPayload(Bundle bundle) {
            Map<String, String> payload = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    payload.put(key, (String) value);
                }
            }
            return payload;
        }
    }
}

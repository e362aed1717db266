/* Stand-in for the Flutter engine's io.flutter.Log (the engine is not rebuilt here): writes to android.util.Log. */
package io.flutter;

public final class Log {
    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }
}

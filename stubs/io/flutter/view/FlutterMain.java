/* Stand-in for the Flutter engine's loader (the engine is not rebuilt here): there is nothing to load. */
package io.flutter.view;

import android.content.Context;

public final class FlutterMain {
    public static void startInitialization(Context applicationContext) {
    }
}

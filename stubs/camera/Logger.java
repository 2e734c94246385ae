// Stand-in for androidx.camera.core.Logger: warnings and debug lines written to android.util.Log.
package camera;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}

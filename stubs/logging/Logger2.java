// Stand-in for CameraX Logger (and camera-pipe's ERROR_LOGGABLE check), on android.util.Log.
package logging;

import android.util.Log;

public final class Logger2 {
    private Logger2() {
    }

    public static void debug(String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, message);
        }
    }

    public static boolean isErrorLoggable() {
        return Log.isLoggable("CXCP", Log.ERROR);
    }

    /**
     * Always logs; CameraX Logger first checks the error level.
     */
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}

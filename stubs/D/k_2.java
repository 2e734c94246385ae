// Stand-in for androidx.camera.core.Logger: R = warn, j = debug, written to android.util.Log.
package D;

import android.util.Log;

public final class k_2 {
    private k_2() {
    }

    public static void R(String tag, String message) {
        Log.w(tag, message);
    }

    public static void j(String tag, String message) {
        Log.d(tag, message);
    }
}

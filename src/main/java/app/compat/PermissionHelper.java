/*
 * Static helpers that check a permission for the calling process by its pid and uid, and pass a
 * runtime permission request on to the activity.
 */
package app.compat;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

/** Runtime permission check and request (0 = granted). */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * The user's answer comes back later in the activity's permission result callback, tagged with
     * requestCode.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

package app.settings;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import app.calls.SecurePrefs;

/**
 * The caller ID switch and the active salon, kept in SecurePrefs' caller ID prefs; plus the
 * main-thread check and datatransport-style logging that the library code calls here.
 */
public final class CallerIdSettings {
    private CallerIdSettings() {
    }

    /** On unless the user turned it off. */
    public static boolean isEnabled(Context context) {
        return SecurePrefs.getCallerIdPrefs(context).getBoolean("enabled", true);
    }

    public static void setCallerIdEnabled(Context context, boolean enabled) {
        SecurePrefs.getCallerIdPrefs(context).edit().putBoolean("enabled", enabled).apply();
    }

    public static String getActiveSalonId(Context context) {
        return SecurePrefs.getCallerIdPrefs(context).getString("activeSalonId", null);
    }

    public static void setSalonId(Context context, String salonId) {
        SecurePrefs.getCallerIdPrefs(context).edit().putString("activeSalonId", salonId).apply();
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }

    public static String getLogTag(String tag) {
        return "TRuntime." + tag;
    }

    public static void logError(Throwable error, String tag, String message) {
        String logTag = getLogTag(tag);
        if (Log.isLoggable(logTag, Log.ERROR)) {
            Log.e(logTag, message, error);
        }
    }

    public static void logDebug(String tag, String format, Object arg) {
        String logTag = getLogTag(tag);
        if (Log.isLoggable(logTag, Log.DEBUG)) {
            Log.d(logTag, String.format(format, arg));
        }
    }
}

/*
 * Opens call-related SharedPreferences encrypted with a master key from the Android keystore. The
 * first time, listed keys are moved out of a plain file. getCallLogPrefs and getCallerIdPrefs fix
 * the file names and key lists, and both go through openEncryptedPrefs, which runs migratePrefs
 * once the encrypted file is open. Every open repeats the migration check. The check returns early
 * once the legacy file holds none of the listed keys.
 */
package app.calls;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

/** Shared helpers for encrypted call-related SharedPreferences. */
public abstract class SecurePrefs {

    /**
     * Opens the encrypted file and moves the legacy values into it; falls back to the
     * plain legacy file when encryption is unavailable.
     */
    public static SharedPreferences openEncryptedPrefs(
            Context context,
            String encryptedFileName,
            String legacyFileName,
            String[] sensitiveKeys) {
        try {
            SharedPreferences encrypted = EncryptedSharedPreferences.create(
                    encryptedFileName,
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

            SharedPreferences legacy = context.getSharedPreferences(legacyFileName, Context.MODE_PRIVATE);
            migratePrefs(legacy, encrypted, sensitiveKeys);
            return encrypted;
        } catch (Exception e) {
            Log.e("SecurePrefs", "EncryptedSharedPreferences unavailable, falling back", e);
            return context.getSharedPreferences(legacyFileName, Context.MODE_PRIVATE);
        }
    }

    /**
     * Copies the given keys from the legacy file into the encrypted one, unless the encrypted
     * file already holds any of them, and then clears the legacy file.
     */
    public static void migratePrefs(
            SharedPreferences legacy,
            SharedPreferences encrypted,
            String[] sensitiveKeys) {
        boolean hasLegacyData = false;
        for (String key : sensitiveKeys) {
            if (legacy.contains(key)) {
                hasLegacyData = true;
                break;
            }
        }
        if (!hasLegacyData) return;

        boolean encryptedHasData = false;
        for (String key : sensitiveKeys) {
            if (encrypted.contains(key)) {
                encryptedHasData = true;
                break;
            }
        }
        // When the encrypted file already holds any listed key, the legacy values are dropped
        // without copying, so existing encrypted values are not overwritten.
        if (encryptedHasData) {
            legacy.edit().clear().apply();
            return;
        }

        SharedPreferences.Editor encryptedEditor = encrypted.edit();
        for (String key : sensitiveKeys) {
            if (!legacy.contains(key)) continue;
            // Reading through getAll keeps the stored type, so a Boolean saved under enabled is
            // written back with putBoolean and not as a string.
            Object value = legacy.getAll().get(key);
            if (value instanceof String) {
                encryptedEditor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                encryptedEditor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                encryptedEditor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                encryptedEditor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                encryptedEditor.putFloat(key, (Float) value);
            }
        }
        encryptedEditor.apply();
        // clear() empties the whole legacy file, including keys that are not in sensitiveKeys. It
        // is queued after the encrypted editor's apply.
        legacy.edit().clear().apply();
    }

    /**
     * SalonDataTask reads call_logs from this store as a JSON array string.
     */
    public static SharedPreferences getCallLogPrefs(Context context) {
        return openEncryptedPrefs(
                context,
                "SalonProCallLogs_secure",
                "SalonProCallLogs",
                new String[]{"current_call", "call_logs", "last_number"});
    }

    public static SharedPreferences getCallerIdPrefs(Context context) {
        return openEncryptedPrefs(
                context,
                "SalonProCallerId_secure",
                "SalonProCallerId",
                new String[]{"enabled", "activeSalonId"});
    }
}

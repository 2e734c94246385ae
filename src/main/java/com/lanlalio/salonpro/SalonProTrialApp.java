package com.lanlalio.salonpro;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Method;

public class SalonProTrialApp extends Application {

    private static final String TAG = "SalonProAppCheck";
    private static final String TRIAL_DEBUG_SECRET = "YOUR_APP_CHECK_DEBUG_SECRET";

    // Pins the trial debug secret into the prefs file read by App Check's debug provider,
    // keyed by the default FirebaseApp's persistence key.
    @Override
    public final void onCreate() {
        super.onCreate();
        try {
            // If reflection fails, or there is no default FirebaseApp yet, control goes to the
            // catch, where the error is only logged.
            Object app = FirebaseApp.class.getMethod("getInstance").invoke(null);
            Method getPersistenceKeyMethod = FirebaseApp.class.getMethod("getPersistenceKey");
            String persistenceKey = (String) getPersistenceKeyMethod.invoke(app);

            String prefsName = "com.google.firebase.appcheck.debug.store." + persistenceKey;
            android.content.SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
            String current = prefs.getString("com.google.firebase.appcheck.debug.DEBUG_SECRET", null);
            // Writes only when the stored value differs. commit is synchronous, so the value is
            // stored before onCreate returns.
            if (!TRIAL_DEBUG_SECRET.equals(current)) {
                prefs.edit()
                        .putString("com.google.firebase.appcheck.debug.DEBUG_SECRET", TRIAL_DEBUG_SECRET)
                        .commit();
                Log.i(TAG, "pinned trial debug secret prefs=" + prefsName);
            } else {
                Log.i(TAG, "trial debug secret already pinned");
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to pin trial App Check secret", e);
        }
    }
}

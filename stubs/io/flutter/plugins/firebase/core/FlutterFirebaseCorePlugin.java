// Stand-in for firebase_core's FlutterFirebaseCorePlugin: its initializeApp background lambda.
package io.flutter.plugins.firebase.core;

import com.google.android.gms.tasks.TaskCompletionSource;

public class FlutterFirebaseCorePlugin {
    /** Initialising a Firebase app talks to the Firebase backend, which is not rebuilt here; the task stays pending. */
    public static void k(FlutterFirebaseCorePlugin plugin, GeneratedAndroidFirebaseCore.CoreFirebaseOptions options,
            String appName, TaskCompletionSource<Object> result) {
    }
}

// Stand-in for firebase-appcheck's DefaultFirebaseAppCheck: its token save, stored-token load and token-update lambdas.
package com.google.firebase.appcheck.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.appcheck.AppCheckToken;

public class DefaultFirebaseAppCheck {
    /** The device storage of the real class; kept in memory here. */
    private AppCheckToken storedToken;
    private AppCheckToken cachedToken;

    /** Saves the token to storage. */
    public static void a(DefaultFirebaseAppCheck appCheck, AppCheckToken token) {
        appCheck.storedToken = token;
    }

    /** Loads the stored token into the cache, then completes the task. */
    public static void g(DefaultFirebaseAppCheck appCheck, TaskCompletionSource<Void> result) {
        if (appCheck.storedToken != null) {
            appCheck.cachedToken = appCheck.storedToken;
        }
        result.setResult(null);
    }

    /** Stores and caches a fresh token, then gives it back as a completed task. */
    public static Task<AppCheckToken> c(DefaultFirebaseAppCheck appCheck, AppCheckToken token) {
        appCheck.storedToken = token;
        appCheck.cachedToken = token;
        TaskCompletionSource<AppCheckToken> source = new TaskCompletionSource<>();
        source.setResult(token);
        return source.getTask();
    }
}

// Stand-in for firebase-appcheck-debug's DebugAppCheckProvider: its debug-secret exchange lambda.
package com.google.firebase.appcheck.debug.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.appcheck.AppCheckToken;

public class DebugAppCheckProvider {
    /** The exchange needs the App Check server, which is not rebuilt here: the task fails. */
    public static Task<AppCheckToken> a(DebugAppCheckProvider provider, String debugSecret) {
        TaskCompletionSource<AppCheckToken> source = new TaskCompletionSource<>();
        source.setException(new UnsupportedOperationException("No App Check server to exchange the debug secret with"));
        return source.getTask();
    }
}

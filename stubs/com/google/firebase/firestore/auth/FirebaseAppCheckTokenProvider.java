// Stand-in for Firestore's FirebaseAppCheckTokenProvider: its whenAvailable lambda.
package com.google.firebase.firestore.auth;

import com.google.firebase.inject.Provider;

public class FirebaseAppCheckTokenProvider {
    private Object internalAppCheckTokenProvider;

    /** Keeps the App Check provider once it is available. */
    public static void a(FirebaseAppCheckTokenProvider tokenProvider, Provider<?> provider) {
        synchronized (tokenProvider) {
            tokenProvider.internalAppCheckTokenProvider = provider.get();
        }
    }
}

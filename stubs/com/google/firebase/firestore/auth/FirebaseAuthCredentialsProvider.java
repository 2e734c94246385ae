// Stand-in for Firestore's FirebaseAuthCredentialsProvider: its whenAvailable lambda.
package com.google.firebase.firestore.auth;

import com.google.firebase.inject.Provider;

public class FirebaseAuthCredentialsProvider {
    private Object internalAuthProvider;

    /** Keeps the Auth provider once it is available. */
    public static void b(FirebaseAuthCredentialsProvider credentialsProvider, Provider<?> provider) {
        synchronized (credentialsProvider) {
            credentialsProvider.internalAuthProvider = provider.get();
        }
    }
}

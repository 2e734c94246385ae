// Stand-in for firebase_core's Pigeon-generated GeneratedAndroidFirebaseCore (the options type only).
package io.flutter.plugins.firebase.core;

public class GeneratedAndroidFirebaseCore {
    public static final class CoreFirebaseOptions {
    }
}

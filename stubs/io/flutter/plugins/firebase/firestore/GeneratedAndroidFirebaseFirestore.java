// Stand-in for cloud_firestore's Pigeon-generated GeneratedAndroidFirebaseFirestore (the types only).
package io.flutter.plugins.firebase.firestore;

public class GeneratedAndroidFirebaseFirestore {
    public static final class FirestorePigeonFirebaseApp {
    }

    public static final class PigeonGetOptions {
    }

    public enum AggregateSource {
    }

    public interface Result<T> {
    }
}

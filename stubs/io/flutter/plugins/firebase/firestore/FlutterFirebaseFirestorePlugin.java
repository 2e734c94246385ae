// Stand-in for cloud_firestore's FlutterFirebaseFirestorePlugin: its namedQueryGet and aggregateQuery lambdas.
package io.flutter.plugins.firebase.firestore;

import com.google.firebase.firestore.AggregateQuery;

import java.util.List;

public class FlutterFirebaseFirestorePlugin {
    /** Named queries run on the Firestore server, which is not rebuilt here; no reply is sent. */
    public static void Q(GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp app, String name,
            GeneratedAndroidFirebaseFirestore.Result<Object> result,
            GeneratedAndroidFirebaseFirestore.PigeonGetOptions options) {
    }

    /** Aggregations run on the Firestore server, which is not rebuilt here; no reply is sent. */
    public static void M(AggregateQuery query, GeneratedAndroidFirebaseFirestore.AggregateSource source,
            List<Object> queries, GeneratedAndroidFirebaseFirestore.Result<Object> result) {
    }
}

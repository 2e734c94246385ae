// Stand-in for com.google.firebase.firestore.core.FirestoreClient: its runAggregateQuery background lambda.
package com.google.firebase.firestore.core;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public class FirestoreClient {
    /** The aggregation runs on the Firestore server, which is not rebuilt here; the task stays pending. */
    public static void k(FirestoreClient client, Query query, List<Object> aggregateFields, TaskCompletionSource<Object> result) {
    }
}

// Stand-in for Firestore's core Transaction: its lookup continuation, which records the documents read.
package com.google.firebase.firestore.core;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class Transaction {
    private final List<Object> readDocuments = new ArrayList<>();

    public static Object a(Transaction transaction, Task<?> task) {
        if (task.isSuccessful()) {
            transaction.readDocuments.addAll((List<?>) task.getResult());
        }
        return task;
    }
}

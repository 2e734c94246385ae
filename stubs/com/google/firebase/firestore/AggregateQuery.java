// Stand-in for com.google.firebase.firestore.AggregateQuery (passed on only).
package com.google.firebase.firestore;

public class AggregateQuery {
}

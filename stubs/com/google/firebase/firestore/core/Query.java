// Stand-in for com.google.firebase.firestore.core.Query (passed on only).
package com.google.firebase.firestore.core;

public class Query {
}

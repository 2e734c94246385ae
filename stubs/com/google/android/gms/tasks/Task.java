// Stand-in for com.google.android.gms.tasks.Task: the outcome of an asynchronous operation.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract TResult getResult();
}

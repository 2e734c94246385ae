package com.lanlalio.salonpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import app.calls.SecurePrefs;

/**
 * CallReceiver's call-state work off the main thread. Form A (OFFHOOK) marks the current call
 * answered; form B (IDLE) finalizes the call and then finishes the broadcast.
 */
public final class CallStateTask implements Runnable {
    public final int kind;
    public final CallReceiver receiver;
    public final Context context;
    public final BroadcastReceiver.PendingResult pendingResult;

    public CallStateTask(int kind, CallReceiver receiver, Context context) {
        this.kind = kind;
        this.receiver = receiver;
        this.context = context;
        this.pendingResult = null;
    }

    public CallStateTask(CallReceiver receiver, Context context, BroadcastReceiver.PendingResult pendingResult) {
        this.kind = 0;
        this.receiver = receiver;
        this.context = context;
        this.pendingResult = pendingResult;
    }

    @Override
    public void run() {
        if (pendingResult == null) {
            markCallAnswered();
            return;
        }
        try {
            CallReceiver.finalizeCall(context);
        } finally {
            pendingResult.finish();
        }
    }

    /** Sets answered on current_call, which finalizeCall reads; does nothing without a pending call. */
    private void markCallAnswered() {
        try {
            SharedPreferences prefs = SecurePrefs.getCallLogPrefs(context);
            String currentCallJson = prefs.getString("current_call", null);
            if (currentCallJson == null) return;
            JSONObject currentCall = new JSONObject(currentCallJson);
            currentCall.put("answered", true);
            prefs.edit().putString("current_call", currentCall.toString()).apply();
        } catch (Exception e) {
            Log.e("CallReceiver", "Error marking call answered", e);
        }
    }
}

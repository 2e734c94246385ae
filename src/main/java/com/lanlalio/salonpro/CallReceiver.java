package com.lanlalio.salonpro;

import app.contacts.ContactProviderUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import app.calls.CallerIdOverlay;
import app.calls.SecurePrefs;

import app.settings.CallerIdSettings;

import app.customers.Customer;

/**
 * Call state lives in static fields, so it is shared by every receiver instance in the process and
 * is lost when the process ends.
 */
public class CallReceiver extends BroadcastReceiver {
    public static String currentNumber = null;
    /**
     * Starts at IDLE so that the first RINGING or OFFHOOK broadcast counts as a state change.
     */
    public static String lastState = TelephonyManager.EXTRA_STATE_IDLE;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Every action other than a phone-state change is ignored, except outgoing calls,
            // which record the dialed number and return.
            if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
                    String outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                    // Blank numbers are dropped, and currentNumber keeps its earlier value.
                    if (outgoingNumber != null && !outgoingNumber.trim().isEmpty()) {
                        currentNumber = outgoingNumber.trim();

                        // Logs only in debuggable builds, and never logs the number itself.
                        if ((context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                            Log.d("CallReceiver", "Outgoing call");
                        }

                        final String finalOutgoingNum = outgoingNumber.trim();
                        if (finalOutgoingNum != null) {
                            new Thread(new SaveTask(this, context, finalOutgoingNum, "OUTGOING")).start();
                        }

                        if (CallerIdSettings.isEnabled(context)) {
                            CallerIdOverlay.INSTANCE.showCallerId(context, outgoingNumber.trim(), "outgoing");
                        }
                    }
                }
                return;
            }

            handlePhoneState(context, intent);
        } catch (Exception e) {
            Log.e("CallReceiver", "Error in onReceive: " + e.getMessage(), e);
        }
    }

    public final void handlePhoneState(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state == null) {
            return;
        }

        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

        if (number != null) {
            number = number.trim();
            if (number.isEmpty()) {
                number = null;
            }
        }

        // If phone rings for a new incoming call, reset tracked number
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) &&
            !TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)) {
            currentNumber = null;
        }

        // Taken before the new number overwrites currentNumber, so a repeated RINGING that brings
        // a new number can be told apart from a duplicate.
        String previousNumber = currentNumber;

        // Persist number if available
        if (number != null) {
            currentNumber = number;
            SecurePrefs.getCallLogPrefs(context).edit()
                .putString("last_number", number)
                .apply();
        }

        // Later broadcasts for the same call may carry no number, so this falls back to the
        // tracked one.
        String finalNumber = number != null ? number : currentNumber;

        // Lets a repeated RINGING through when it carries a number for the first time. For
        // example, the first ring arrives without a number and the second arrives with one.
        boolean isNewIncomingRing = TelephonyManager.EXTRA_STATE_RINGING.equals(state) &&
             number != null && (previousNumber == null || !previousNumber.equals(number));

        // Only a state change or a newly numbered ring is acted on; duplicate broadcasts do
        // nothing.
        if (!state.equals(lastState) || isNewIncomingRing) {
            lastState = state;

            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                // Incoming call started (ringing)
                if ((context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    Log.d("CallReceiver", "Incoming call");
                }

                // lastState is already RINGING at this point, so only a later ring that carries a
                // number restarts handling.
                if (finalNumber == null) {
                    // Number not available yet
                    if ((context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        Log.d("CallReceiver", "Number not yet available");
                    }
                    return;
                }

                final String finalNum = finalNumber;
                new Thread(new SaveTask(this, context, finalNum, "INCOMING")).start();

                if (CallerIdSettings.isEnabled(context)) {
                    CallerIdOverlay.INSTANCE.showCallerId(context, finalNumber, "incoming");
                }
                return;
            }

            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                // Call answered or outgoing call started
                if ((context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    Log.d("CallReceiver", "Call offhook");
                }
                new Thread(new CallStateTask(18, this, context)).start();
                return;
            }

            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                // Call ended (answered or missed)
                if ((context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    Log.d("CallReceiver", "Call ended");
                }

                // goAsync keeps the broadcast open after onReceive returns, and the pending result
                // is handed to the worker thread.
                final BroadcastReceiver.PendingResult pendingResult = goAsync();
                new Thread(new CallStateTask(this, context, pendingResult)).start();

                // Cleared right after the thread starts; the thread is given only the context and
                // the pending result, not the number.
                currentNumber = null;
                SecurePrefs.getCallLogPrefs(context).edit().remove("last_number").apply();
            }
        }
    }

    /**
     * Stores the call in progress as JSON under current_call, replacing any earlier one. Null
     * numbers are ignored, and answered always starts as false.
     */
    public static void saveCurrentCall(Context context, String number, String type) {
        if (number == null) return;
        SharedPreferences prefs = SecurePrefs.getCallLogPrefs(context);
        try {
            JSONObject obj = new JSONObject();
            obj.put("number", number);
            obj.put("type", type); // "INCOMING" or "OUTGOING"
            obj.put("startTime", System.currentTimeMillis());
            obj.put("answered", false);
            prefs.edit().putString("current_call", obj.toString()).apply();
        } catch (Exception e) {
            Log.e("CallReceiver", "Error saving current call state", e);
        }
    }

    /**
     * Moves current_call into call_logs with a duration and a CallLog type, and does nothing when
     * no call is pending. If parsing fails, the error is logged and current_call stays in place.
     */
    public static void finalizeCall(Context context) {
        try {
            SharedPreferences callLogPrefs = SecurePrefs.getCallLogPrefs(context);
            String currentCallJson = callLogPrefs.getString("current_call", null);
            if (currentCallJson == null) return;

            JSONObject currentCall = new JSONObject(currentCallJson);
            long startTime = currentCall.getLong("startTime");
            boolean answered = currentCall.optBoolean("answered", false);
            String direction = currentCall.getString("type"); // "INCOMING" or "OUTGOING"
            String phoneNumber = currentCall.getString("number");
            // Whole seconds, clamped at zero if the clock moved backwards; for example, 65400 ms
            // gives 65.
            long durationSeconds = Math.max(0, (System.currentTimeMillis() - startTime) / 1000);

            // Decide status code per CallLog.Calls constants
            int callType;
            if ("OUTGOING".equals(direction)) {
                callType = android.provider.CallLog.Calls.OUTGOING_TYPE;
            } else if ("INCOMING".equals(direction)) {
                callType = answered ? android.provider.CallLog.Calls.INCOMING_TYPE
                        : android.provider.CallLog.Calls.MISSED_TYPE;
            } else {
                // Any unrecognised direction string is logged as incoming.
                callType = android.provider.CallLog.Calls.INCOMING_TYPE;
            }

            currentCall.put("duration", durationSeconds);
            currentCall.put("date", startTime);
            // Replaces the direction string with the numeric CallLog type.
            currentCall.put("type", callType);

            // Look up contact by phone number to get customer name and ID
            try {
                Customer customer = ContactProviderUtils.lookupContactByPhone(context, phoneNumber);
                if (customer != null) {
                    currentCall.put("name", customer.name);
                    currentCall.put("firestoreId", customer.id);
                } else {
                    currentCall.put("name", JSONObject.NULL);
                    currentCall.put("firestoreId", JSONObject.NULL);
                }
            } catch (Exception e) {
                // A failed lookup leaves name and firestoreId absent instead of null.
                Log.e("CallReceiver", "Error fetching customer", e);
            }

            // Prepend to the call_logs array (latest-first)
            String logsJson = callLogPrefs.getString("call_logs", "[]");
            JSONArray oldLogs = new JSONArray(logsJson);

            JSONArray newLogs = new JSONArray();
            newLogs.put(currentCall);

            // Copy old logs up to limit 100
            for (int i = 0; i < oldLogs.length() && i < 100; i++) {
                // Because the new entry comes first, the list can hold up to 101 entries, and
                // anything older is dropped.
                newLogs.put(oldLogs.get(i));
            }

            // A single edit both stores the log and removes current_call, so the same call is not
            // appended twice.
            callLogPrefs.edit().putString("call_logs", newLogs.toString()).remove("current_call").apply();

        } catch (Exception e) {
            Log.e("CallReceiver", "Error finalizing call", e);
        }
    }
}

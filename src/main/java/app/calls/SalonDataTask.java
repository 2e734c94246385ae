/*
 * Runs one of three jobs on a worker thread and posts the outcome to the Flutter result through
 * small Runnable tasks on the UI thread. Cases 0 and 1 reach the customer table through the
 * customer DAO of the shared AppDatabase. Case 0 runs the DAO's shared statement in a transaction,
 * and case 1 counts the rows for the salon id kept by CallerIdSettings. The default case reads the
 * device call log, newest first. When that is refused, it reads the JSON list saved under
 * call_logs in the encrypted store that SecurePrefs opens.
 */
package app.calls;

import storage.SqlDatabase;
import storage.SqliteQuery;
import storage.SharedStatement;

import android.content.SharedPreferences;
import android.util.Log;

import com.lanlalio.salonpro.MainActivity;
import com.lanlalio.salonpro.database.AppDatabase;

import app.customers.CustomerDao;
import app.results.IntResultTask;
import app.settings.CallerIdSettings;
import app.task.VoidResultTask;

import io.flutter.plugin.common.MethodChannel;

/**
 * Background work for the platform channel. [taskId] selects the job; the outcome is
 * posted back to [result] on the UI thread.
 */
public final class SalonDataTask implements Runnable {
    public final int taskId;
    public final MainActivity activity;
    public final MethodChannel.Result result;

    public SalonDataTask(MainActivity mainActivity, MethodChannel.Result result, int taskId) {
        this.taskId = taskId;
        this.activity = mainActivity;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                // Runs the customer DAO's shared statement inside a transaction
                CustomerDao customerDao = AppDatabase.getInstance(activity).customerDao();
                SqlDatabase database = customerDao.database;
                database.assertNotSuspendingTransaction();
                SharedStatement clearStatement = customerDao.clearStatement;
                android.database.sqlite.SQLiteStatement statement = clearStatement.acquire();
                // The inner finally calls endTransaction() whether or not the delete or
                // setTransactionSuccessful() throws. The outer finally then hands the statement
                // back through clearStatement.release(), so it is returned on every path. Keep
                // this nesting when adding steps.
                try {
                    database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    clearStatement.release(statement);
                }
                // This is posted only after the transaction has ended. If the update throws, run()
                // leaves through the finally blocks and nothing is posted to result.
                activity.runOnUiThread(new VoidResultTask(result, 3));
                break;
            }
            case 1: {
                // Counts the customers of the active salon
                try {
                    String activeSalonId = CallerIdSettings.getActiveSalonId(activity);
                    int count = 0;
                    // With no active salon the query is skipped and a count of 0 is reported, the
                    // same as for a salon with no customers.
                    if (activeSalonId != null && !activeSalonId.isEmpty()) {
                        CustomerDao customerDao = AppDatabase.getInstance(activity).customerDao();
                        SqliteQuery query = SqliteQuery.obtain(1,
                                "SELECT COUNT(*) FROM customers WHERE salonId = ?");
                        // SQLite placeholders are 1-based, so index 1 fills the query's only ?
                        // with the salon id.
                        query.bindString(1, activeSalonId);
                        SqlDatabase roomDb = customerDao.database;
                        roomDb.assertNotSuspendingTransaction();
                        android.database.Cursor cursor = roomDb.query(query);
                        try {
                            // COUNT(*) yields a single row, so moveToFirst normally succeeds. If
                            // it does not, count keeps its initial 0.
                            if (cursor.moveToFirst()) {
                                count = cursor.getInt(0);
                            }
                        } finally {
                            // The cursor and the query object are both released even when
                            // moveToFirst or getInt throws.
                            cursor.close();
                            query.release();
                        }
                    }
                    activity.runOnUiThread(new IntResultTask(result, count, 1));
                } catch (Exception e) {
                    // Any exception in this case, including from getActiveSalonId or getInstance,
                    // is reported with VoidResultTask code 4 instead of a count.
                    activity.runOnUiThread(new VoidResultTask(result, 4));
                }
                break;
            }
            default: {
                // Recent call log entries, or the saved copy when the call log cannot be read
                java.util.ArrayList resultList = new java.util.ArrayList();
                
                try {
                    android.database.Cursor cursor = activity.getContentResolver().query(
                            android.provider.CallLog.Calls.CONTENT_URI,
                            new String[]{
                                    android.provider.CallLog.Calls.NUMBER,
                                    android.provider.CallLog.Calls.TYPE,
                                    android.provider.CallLog.Calls.DATE,
                                    android.provider.CallLog.Calls.DURATION,
                                    android.provider.CallLog.Calls.CACHED_NAME
                            },
                            null, null,
                            android.provider.CallLog.Calls.DATE + " DESC");
                    
                    if (cursor != null) {
                        int count = 0;
                        // DATE DESC puts the newest calls first, and at most 200 entries are kept.
                        // A row with a null or empty number hits continue before count++, so it
                        // does not use up one of the 200 places.
                        while (cursor.moveToNext() && count < 200) {
                            String number = cursor.getString(0);
                            if (number == null || number.isEmpty()) continue;
                            
                            // Each entry maps number, type, date, duration and name. Type is boxed
                            // as Integer and date and duration as Long. Name may be null when the
                            // provider has no cached name.
                            java.util.HashMap entry = new java.util.HashMap();
                            entry.put("number", number);
                            entry.put("type", Integer.valueOf(cursor.getInt(1)));
                            entry.put("date", Long.valueOf(cursor.getLong(2)));
                            entry.put("duration", Long.valueOf(cursor.getLong(3)));
                            entry.put("name", cursor.getString(4));
                            resultList.add(entry);
                            count++;
                        }
                        cursor.close();
                    }
                } catch (SecurityException e) {
                    // READ_CALL_LOG permission missing
                    Log.e("MainActivity", "READ_CALL_LOG permission missing", e);
                    // Only a SecurityException from reading the call log leads here. The fallback
                    // gets its own list, so a parse error part way through keeps the entries
                    // already read, and those are appended to resultList below.
                    java.util.ArrayList fallback = new java.util.ArrayList();
                    try {
                        // Opening the call-log store also runs its legacy migration each time.
                        // When call_logs is missing, the default "[]" parses to an empty array and
                        // adds no entries.
                        SharedPreferences p = SecurePrefs.getCallLogPrefs(activity);
                        String logsJson = p.getString("call_logs", "[]");
                        org.json.JSONArray arr = new org.json.JSONArray(logsJson);
                        // The saved list is capped at 100 entries, taken from the start of the
                        // stored array in its own order. The live call log is capped at 200.
                        int limit = Math.min(arr.length(), 100);
                        
                        for (int i = 0; i < limit; i++) {
                            org.json.JSONObject obj = arr.getJSONObject(i);
                            int type = obj.optInt("type");
                            java.util.HashMap entry = new java.util.HashMap();
                            entry.put("number", obj.optString("number"));
                            entry.put("type", type);
                            entry.put("date", obj.optLong("date"));
                            entry.put("duration", obj.optLong("duration"));
                            // name and firestoreId stay null when absent or saved as null. A missing
                            // number gives an empty string, and a missing type, date or duration
                            // gives 0.
                            entry.put("name", obj.isNull("name") ? null : obj.optString("name"));
                            entry.put("firestoreId", obj.isNull("firestoreId") ? null : obj.optString("firestoreId"));
                            fallback.add(entry);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    resultList.addAll(fallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                activity.runOnUiThread(new SyncResultTask(result, resultList, 1));
                break;
            }
        }
    }
}

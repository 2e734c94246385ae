/*
 * Runs background work in two forms, chosen by the constructor. The CallReceiver form has no
 * channel result and hands the number and call type to CallReceiver.saveCurrentCall. The
 * MainActivity form upserts one customer from the channel arguments inside a single database
 * transaction. It then answers the channel on the UI thread with true, false or the error.
 */
package com.lanlalio.salonpro;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.lanlalio.salonpro.database.AppDatabase;

import java.util.Map;

import app.calls.ErrorResultTask;
import app.customers.Customer;
import app.customers.CustomerDao;
import app.settings.CallerIdSettings;
import io.flutter.plugin.common.MethodChannel;

/**
 * Off-main-thread work. Form A saves the call in progress for CallReceiver; form B upserts one
 * customer sent over the channel and replies on the UI thread.
 */
public final class SaveTask implements Runnable {
    public final int kind;
    public final Context context;
    public final String number;
    public final String type;
    public final Map<String, Object> args;
    public final MethodChannel.Result result;

    public SaveTask(CallReceiver receiver, Context context, String number, String type) {
        this.kind = 0;
        this.context = context;
        this.number = number;
        this.type = type;
        this.args = null;
        this.result = null;
    }

    public SaveTask(MainActivity activity, Map<String, Object> args, MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.context = activity;
        this.number = null;
        this.type = null;
        this.args = args;
        this.result = result;
    }

    @Override
    public void run() {
        // A null result marks the CallReceiver form; kind is not consulted.
        if (result == null) {
            CallReceiver.saveCurrentCall(context, number, type);
            return;
        }
        MainActivity activity = (MainActivity) context;
        try {
            boolean saved = upsertCustomer(activity);
            // saved is false when required fields are missing, and no row is touched then.
            activity.runOnUiThread(() -> result.success(saved));
        } catch (Exception e) {
            // Any failure, including a ClassCastException from a non-string argument, is sent back
            // as an error result.
            activity.runOnUiThread(new ErrorResultTask(result, e));
        }
    }

    /**
     * Reads the map as a sync item is read; a missing or blank salon falls back to the active one.
     * The old row with the same id and salon is replaced. Returns false when name, phone or salon
     * is missing.
     */
    private boolean upsertCustomer(MainActivity activity) {
        String id = (String) args.get("id");
        String name = (String) args.get("name");
        String phone = (String) args.get("phone");
        Object salonArg = args.get("salonId");
        // A salonId of " s1 " is trimmed to "s1". A null or blank value falls back to the stored
        // active salon, which may itself be null.
        String salonId = salonArg != null && !salonArg.toString().trim().isEmpty()
                ? salonArg.toString().trim() : CallerIdSettings.getActiveSalonId(activity);
        String lastVisitLabel = (String) args.get("lastVisitLabel");
        String totalSpentLabel = (String) args.get("totalSpentLabel");
        int visitCount = MainActivity.toInt(args.get("visitCount"));
        // name may be empty but not null; phone and salon must be non-empty.
        if (name == null || phone == null || phone.isEmpty() || salonId == null || salonId.isEmpty()) {
            return false;
        }
        // A missing id becomes "", a missing lastVisitLabel "" and a missing totalSpentLabel "₺0",
        // so the DAO's non-null binds of id hold.
        Customer customer = new Customer(id != null ? id : "", salonId, name, phone,
                lastVisitLabel != null ? lastVisitLabel : "", visitCount,
                totalSpentLabel != null ? totalSpentLabel : "₺0");

        CustomerDao dao = AppDatabase.getInstance(activity).customerDao();
        // The delete and the insert share one transaction, so a failed insert leaves the old row
        // in place.
        dao.database.assertNotSuspendingTransaction();
        dao.database.beginTransaction();
        try {
            // With an empty id nothing is deleted, so each save without an id adds a new row.
            if (!customer.id.isEmpty()) {
                dao.deleteCustomer(customer.id, customer.salonId);
            }
            // The adapter's statement is acquired here and released in finally, even when the
            // insert throws.
            SQLiteStatement statement = dao.customerInsertAdapter.acquire();
            try {
                dao.customerInsertAdapter.bind(statement, customer);
                statement.executeInsert();
            } finally {
                dao.customerInsertAdapter.release(statement);
            }
            // Without this call, endTransaction rolls back both the delete and the insert.
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }
        return true;
    }
}

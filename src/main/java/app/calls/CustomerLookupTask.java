/*
 * Turns a caller's phone number into a Customer on a worker thread and answers the Flutter call
 * through a CustomerResultTask run on the UI thread. Case 0 reads the active salon id from
 * CallerIdSettings and asks the customer DAO of the shared AppDatabase. Any other taskId goes to
 * the device contacts. Each branch posts exactly one task per run, with source code 1 for the
 * database and 0 for contacts.
 */
package app.calls;

import com.lanlalio.salonpro.MainActivity;
import com.lanlalio.salonpro.database.AppDatabase;

import app.contacts.ContactProviderUtils;
import app.customers.Customer;
import app.settings.CallerIdSettings;

import io.flutter.plugin.common.MethodChannel;

/**
 * Looks up a customer for [phone] off the UI thread and posts it back to [result].
 * [taskId] 0 searches the local database of the active salon, any other value asks
 * [ContactProviderUtils].
 */
public final class CustomerLookupTask implements Runnable {
    public final int taskId;
    public final MainActivity activity;
    public final String phone;
    public final MethodChannel.Result result;

    public CustomerLookupTask(MainActivity mainActivity, String calledFrom, MethodChannel.Result result, int taskId) {
        this.taskId = taskId;
        this.activity = mainActivity;
        this.phone = calledFrom;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                // Customer from the local database
                String activeSalonId = CallerIdSettings.getActiveSalonId(activity);
                Customer customer = null;

                // With no active salon, or a null or empty phone, customer stays null and that
                // null is still posted, so the channel call gets an answer.
                if (activeSalonId != null && !activeSalonId.isEmpty()) {
                    String p = phone;
                    if (p != null && !p.isEmpty()) {
                        AppDatabase db = AppDatabase.getInstance(activity);
                        customer = db.customerDao().searchByPhone(p, activeSalonId);
                    }
                }

                activity.runOnUiThread(new CustomerResultTask(activity, result, customer, 1));
                break;
            }
            default: {
                // Unlike case 0, the phone goes to the contact lookup without a null or empty
                // check.
                Customer cData = ContactProviderUtils.lookupContactByPhone(activity, phone);
                activity.runOnUiThread(new CustomerResultTask(activity, result, cData, 0));
                break;
            }
        }
    }
}

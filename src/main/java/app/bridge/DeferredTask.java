package app.bridge;

import android.content.Context;

import app.calls.CallerIdOverlay;
import app.customers.Customer;

/**
 * Runs on the overlay's main handler once the caller lookup is done: shows the card for the number
 * with the customer found, or the unregistered card. A late result is dropped when the card was
 * closed or has moved on to another number.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final CallerIdOverlay overlay;
    public final String phone;
    public final Context context;
    public final String callType;
    public final Object customer;

    public DeferredTask(CallerIdOverlay overlay, String phone, Context context, String callType, Object customer, int kind) {
        this.kind = kind;
        this.overlay = overlay;
        this.phone = phone;
        this.context = context;
        this.callType = callType;
        this.customer = customer;
    }

    @Override
    public void run() {
        if (phone != null && phone.equals(overlay.currentNumber)) {
            overlay.showOverlay(context, phone, callType, (Customer) customer, false);
        }
    }
}

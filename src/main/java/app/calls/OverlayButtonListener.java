/*
 * Handles the overlay's buttons: it opens the app on a route chosen by the action code, passing a
 * phone number, then asks the overlay to dismiss.
 */
package app.calls;

import android.content.Context;
import android.view.View;

import app.customers.Customer;

public final class OverlayButtonListener implements View.OnClickListener {
    // 0: customer detail, 1: new appointment, other: new customer
    public final int action;
    public final CallerIdOverlay ovl;
    public final Context ctx;
    /**
     * Must be a Customer for actions 0 and 1 and a plain number String otherwise, or the cast in
     * onClick fails.
     */
    public final Object customer;

    public OverlayButtonListener(CallerIdOverlay ovl, Context ctx, Object customer, int type) {
        this.action   = type;
        this.ovl      = ovl;
        this.ctx      = ctx;
        this.customer = customer;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                String number = ((Customer) this.customer).phone;
                CallerIdOverlay.launchAppWithRoute(ctx, "customer_detail", number);
                ovl.postDismiss();
                break;
            case 1:
                String number2 = ((Customer) this.customer).phone;
                CallerIdOverlay.launchAppWithRoute(ctx, "new_appointment", number2);
                ovl.postDismiss();
                break;
            default:
                // No customer record here, so the raw number goes to the new-customer route.
                String number3 = (String) this.customer;
                CallerIdOverlay.launchAppWithRoute(ctx, "new_customer", number3);
                ovl.postDismiss();
                break;
        }
    }
}

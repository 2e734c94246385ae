/*
 * Updates the caller overlay for an incoming number. In demo mode it shows a fixed sample customer
 * and schedules a dismissal. Otherwise it shows the overlay without a customer unless that number
 * is already on screen, then hands the lookup to a PluginTask on the overlay's background
 * executor.
 */
package app.calls;

import android.content.Context;

import app.customers.Customer;
import app.task.PluginTask;

public final class OverlayUpdateTask implements Runnable {
    public final Context context;
    public final boolean demoMode;
    public final CallerIdOverlay ovl;
    public final String phone;
    public final String callType;

    public OverlayUpdateTask(CallerIdOverlay ovl, String phone, boolean demoMode, Context context, String callType) {
        this.ovl        = ovl;
        this.phone      = phone;
        this.demoMode   = demoMode;
        this.context    = context;
        this.callType   = callType;
    }

    @Override
    public final void run() {
        CallerIdOverlay ovl       = this.ovl;
        String phone              = this.phone;
        boolean demoMode          = this.demoMode;
        Context context           = this.context;
        String callType           = this.callType;
        // The overlay already shows this number
        boolean sameNumberShown   = phone.equals(ovl.currentNumber) && ovl.overlayLayout != null;
        ovl.currentNumber = phone;

        if (demoMode) {
            ovl.posX = 0;
            ovl.posY = 0;
            ovl.showOverlay(context, phone, callType, new Customer("", "demo", "Deniz Arslan", phone, "12.03.2026", 8, "₺2.450"), false);
            // Cancels any earlier timer so only one is pending; the new task dismisses after 20000
            // ms, i.e. 20 seconds.
            DelayedOverlayTask pendingTask = ovl.pendingTask;
            if (pendingTask != null) {
                ovl.mainHandler.removeCallbacks(pendingTask);
                ovl.pendingTask = null;
            }
            DelayedOverlayTask dismissAfter20Sec = new DelayedOverlayTask(ovl, 1);
            ovl.pendingTask = dismissAfter20Sec;
            ovl.mainHandler.postDelayed(dismissAfter20Sec, 20000L);
            return;
        }
        if (!sameNumberShown) {
            ovl.posX = 0;
            ovl.posY = 0;
            ovl.showOverlay(context, phone, callType, null, true);
        }
        // A repeat for the shown number keeps the dragged position but still reruns the lookup;
        // the literal "Bilinmiyor" skips it.
        if (!"Bilinmiyor".equals(phone)) {
            ovl.backgroundExecutor.execute(new PluginTask(ovl, context, phone, callType));
        }
    }
}

/*
 * Runnable posted to the overlay's main Handler that either tears the overlay down directly
 * (action 0) or defers to its postDismiss.
 */
package app.calls;

public final class DelayedOverlayTask implements Runnable {
    // 0: remove the overlay, other: dismiss it
    public final int action;
    public final CallerIdOverlay overlay;

    public DelayedOverlayTask(CallerIdOverlay ovl, int action) {
        this.action = action;
        this.overlay = ovl;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                CallerIdOverlay ovl = this.overlay;
                DelayedOverlayTask pendingTask = ovl.pendingTask;
                if (pendingTask != null) {
                    ovl.mainHandler.removeCallbacks(pendingTask);
                    ovl.pendingTask = null;
                }
                ovl.removeOverlayView();
                // Clearing the number lets the next update for the same caller count as new, so
                // the overlay is drawn again.
                ovl.currentNumber = null;
                return;
            default:
                this.overlay.postDismiss();
                return;
        }
    }
}

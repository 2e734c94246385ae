package app.task;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers a channel call on the UI thread. Mode 3: all customers deleted, 4: the customer count
 * failed (counts as 0), 5: customer deleted.
 */
public final class VoidResultTask implements Runnable {
    public final int mode;
    public final MethodChannel.Result result;

    public VoidResultTask(MethodChannel.Result result, int mode) {
        this.mode = mode;
        this.result = result;
    }

    @Override
    public void run() {
        if (mode == 4) {
            result.success(0);
        } else {
            result.success(true);
        }
    }
}

package app.results;

import io.flutter.plugin.common.MethodChannel;

/** Answers a channel call with a number on the UI thread (mode 1: the customer count). */
public final class IntResultTask implements Runnable {
    public final int mode;
    public final int value;
    public final MethodChannel.Result result;

    public IntResultTask(MethodChannel.Result result, int value, int mode) {
        this.mode = mode;
        this.value = value;
        this.result = result;
    }

    @Override
    public void run() {
        result.success(value);
    }
}

// Stand-in for a Flutter plugin's reply helper: sends a MethodChannel reply on the main thread.
package app.bridge;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

public class ResultSink {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void sendResult(MethodChannel.Result result, Object value) {
        handler.post(() -> result.success(value));
    }
}

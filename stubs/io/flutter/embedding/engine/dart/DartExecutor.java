// Stand-in for Flutter's DartExecutor: with no Dart VM here, it routes calls between the Android channel
// handlers and whoever plays the Dart side (dartHandler receives what Android sends; callFromDart delivers a
// call to the Android handler of a channel).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public MethodChannel.MethodCallHandler dartHandler;
    // What Android sends before Dart listens waits here, as in the engine's channel buffers, and is
    // delivered once Dart has a handler (at its next call or the next send).
    private final List<MethodCall> pending = new ArrayList<>();

    private void deliverPending() {
        while (dartHandler != null && !pending.isEmpty()) dartHandler.onMethodCall(pending.remove(0), null);
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        deliverPending();
        if (dartHandler != null) dartHandler.onMethodCall(call, reply);
        else pending.add(call);
    }

    public boolean callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) return false;
        deliverPending();
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            // As the embedding does, a handler that throws answers the call with an error.
            result.error("error", e.getMessage(), null);
        }
        return true;
    }
}

// Stand-in for the Flutter embedding's BinaryMessenger: carries method calls between a channel's Android
// handler and the Dart side (the start example and tests play Dart through DartExecutor).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call, MethodChannel.Result reply);
}

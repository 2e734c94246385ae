// Stand-in for Flutter's EventChannel: only its EventSink's success is used.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
        void success(Object event);
    }
}

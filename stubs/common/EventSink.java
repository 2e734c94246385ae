// Stand-in for androidx.core.util.Consumer<CameraEvent>.
package common;

public interface EventSink {
    void accept(CameraEvent event);
}

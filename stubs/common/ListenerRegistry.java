// Stand-in for a CameraX internal tracker that CameraX shutdown resets.
package common;

import java.util.HashMap;
import java.util.Map;

public class ListenerRegistry {
    public interface Listener {
        void disable();
    }

    public final Object lock = new Object();
    public final Listener listener;
    public final Map<Object, Object> entries = new HashMap<>();
    public int lastValue = -1;

    public ListenerRegistry(Listener listener) {
        this.listener = listener;
    }
}

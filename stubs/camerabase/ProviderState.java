// Stand-in for CameraX camera-lifecycle provider state: its repository of cameras keyed by use-case key.
package camerabase;

import java.util.HashMap;
import java.util.Map;

public class ProviderState {
    public final Store store = new Store();

    /** Stand-in for LifecycleCameraRepository: lock and camera map. */
    public static class Store {
        public final Object lock = new Object();
        public final Map<Object, Object> cameraMap = new HashMap<>();
    }
}

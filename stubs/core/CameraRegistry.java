// Stand-in for CameraX CameraRepository: its cameras and deinit state.
package core;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import concurrent.ListenableResult;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CameraRegistry {
    public final Object lock = new Object();
    public final Map<String, CameraHandle> cameras = new LinkedHashMap<>();
    public final Set<CameraHandle> releasingCameras = new HashSet<>();
    public CallbackToFutureAdapter.Completer<Object> deinitCompleter;
    public ListenableResult deinitFuture;
}

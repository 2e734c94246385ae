// Stand-in for CameraX SurfaceOutputImpl: holds the completer of its close future.
package surface;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class SurfaceOutputHandle {
    public CallbackToFutureAdapter.Completer<Object> closeCompleter;
}

// Stand-in for CameraX SettableFuture: holds the completer of its future.
package surface;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class SettableResult {
    public CallbackToFutureAdapter.Completer<Object> completer;
}

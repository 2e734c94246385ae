// Stand-in for CameraX Futures.immediateFuture(null): a future already completed with null.
package futures;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import concurrent.ListenableResult;

public final class ImmediateFutures {
    private ImmediateFutures() {
    }

    public static final ListenableResult completed = CallbackToFutureAdapter.getFuture(completer -> {
        completer.set(null);
        return "immediateFuture";
    });
}

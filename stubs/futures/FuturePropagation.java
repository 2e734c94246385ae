// Stand-in for CameraX Futures.propagateTransform with the identity function: input's outcome goes to the completer.
package futures;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import concurrent.ListenableResult;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class FuturePropagation {
    private FuturePropagation() {
    }

    public static void propagate(boolean propagateCancellation, ListenableResult input,
            CallbackToFutureAdapter.Completer<Object> completer, Executor executor) {
        input.addListener(() -> {
            if (input.isCancelled()) {
                completer.setCancelled();
                return;
            }
            try {
                completer.set(input.get());
            } catch (ExecutionException e) {
                completer.setException(e.getCause());
            } catch (Throwable t) {
                completer.setException(t);
            }
        }, executor);
        if (propagateCancellation) {
            completer.addCancellationListener(() -> input.cancel(true), Runnable::run);
        }
    }
}

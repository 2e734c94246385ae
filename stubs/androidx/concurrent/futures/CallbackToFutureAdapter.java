// Stand-in for androidx.concurrent.futures.CallbackToFutureAdapter: a Completer that completes its future.
package androidx.concurrent.futures;

import concurrent.ListenableResult;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class CallbackToFutureAdapter {
    private CallbackToFutureAdapter() {
    }

    public interface Resolver<T> {
        Object attachCompleter(Completer<T> completer) throws Exception;
    }

    /** Makes the future, hands its completer to the resolver at once; a throwing resolver fails it. */
    public static <T> ListenableResult getFuture(Resolver<T> resolver) {
        Completer<T> completer = new Completer<>();
        SafeFuture future = new SafeFuture(completer.future);
        try {
            future.tag = resolver.attachCompleter(completer);
        } catch (Exception e) {
            completer.setException(e);
        }
        return future;
    }

    public static final class Completer<T> {
        final CompletableFuture<T> future = new CompletableFuture<>();

        public boolean set(T value) {
            return future.complete(value);
        }

        public boolean setException(Throwable t) {
            return future.completeExceptionally(t);
        }

        public boolean setCancelled() {
            return future.cancel(true);
        }

        public void addCancellationListener(Runnable runnable, Executor executor) {
            future.whenComplete((v, t) -> {
                if (future.isCancelled()) executor.execute(runnable);
            });
        }
    }

    private static final class SafeFuture implements ListenableResult {
        private final CompletableFuture<?> delegate;
        Object tag;

        SafeFuture(CompletableFuture<?> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            delegate.whenComplete((v, t) -> executor.execute(listener));
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return delegate.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return delegate.isCancelled();
        }

        @Override
        public boolean isDone() {
            return delegate.isDone();
        }

        @Override
        public Object get() throws InterruptedException, ExecutionException {
            return delegate.get();
        }

        @Override
        public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return delegate.get(timeout, unit);
        }

        @Override
        public String toString() {
            return "SafeFuture[" + tag + "]";
        }
    }
}

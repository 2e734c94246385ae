// Stand-in for CameraX CameraExecutor: an Executor over a shut-down-able delegate.
package camera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;

public class ShutdownableExecutor implements Executor {
    public final Object lock = new Object();
    public final ExecutorService delegate;

    public ShutdownableExecutor(ExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }
}

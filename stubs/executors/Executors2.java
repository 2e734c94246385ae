// Stand-in for CameraX CameraXExecutors: the direct executor.
package executors;

import java.util.concurrent.Executor;

public final class Executors2 {
    private Executors2() {
    }

    public static Executor directExecutor() {
        return Runnable::run;
    }
}

// Stand-in for a serial executor (WorkManager SerialExecutorImpl): runs its tasks one after another on a delegate.
package workops;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import app.dispatch.TaskRunner;

public class SerialQueue implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor delegate;
    private Runnable active;

    public SerialQueue(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized void execute(Runnable command) {
        tasks.add(new TaskRunner(18, command, this));
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            delegate.execute(active);
        }
    }
}

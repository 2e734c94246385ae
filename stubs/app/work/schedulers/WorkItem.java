// Stand-in for androidx.work.impl.Scheduler.
package app.work.schedulers;

public interface WorkItem {
    void cancel(String workSpecId);
}

// Stand-in for androidx.work.impl.Schedulers: schedule(configuration, workDatabase, schedulers).
package app.work.schedulers;

import androidx.work.impl.WorkDatabase;

import java.util.List;

import app.work.WorkScheduler;

public final class WorkCleanup {
    private WorkCleanup() {
    }

    /** No work runs in this stand-in, so there is nothing eligible to hand to the schedulers. */
    public static void reschedule(WorkScheduler configuration, WorkDatabase database, List<WorkItem> schedulers) {
    }
}

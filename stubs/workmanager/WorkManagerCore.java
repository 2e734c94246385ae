// Stand-in for androidx.work.impl.WorkManagerImpl: the work database it runs on.
package workmanager;

import androidx.work.impl.WorkDatabase;

public class WorkManagerCore {
    public final WorkDatabase workDatabase;

    public WorkManagerCore(WorkDatabase workDatabase) {
        this.workDatabase = workDatabase;
    }
}

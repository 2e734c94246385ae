// Stand-in for androidx.work.impl.utils.CancelWorkRunnable.cancel (arguments in the order the callers use).
package workops;

import android.content.ContentValues;

import workmanager.WorkManagerCore;

public final class WorkCanceller {
    /** WorkInfo.State.CANCELLED. */
    private static final int CANCELLED = 5;

    private WorkCanceller() {
    }

    /**
     * Cancels only this spec, not its dependents as WorkManager does.
     */
    public static void cancel(String workSpecId, WorkManagerCore workManager) {
        ContentValues values = new ContentValues();
        values.put("state", CANCELLED);
        workManager.workDatabase.getWritableDatabase().update("workspec", values, "id = ?", new String[]{workSpecId});
    }
}

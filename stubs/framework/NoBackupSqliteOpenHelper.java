// Stand-in for androidx.sqlite FrameworkSQLiteOpenHelper: the settings of a helper over the platform SQLite.
package framework;

import android.content.Context;

import sqlite.OpenHelper;

/**
 * Keeps its settings only; unlike the androidx helper, nothing here opens or creates a database.
 */
public class NoBackupSqliteOpenHelper implements OpenHelper {
    public final Context context;
    public final String name;
    public final OpenHelper.Callback callback;
    public final boolean useNoBackupDirectory;
    public final boolean allowDataLossOnRecovery;

    public NoBackupSqliteOpenHelper(Context context, String name, OpenHelper.Callback callback,
            boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.useNoBackupDirectory = useNoBackupDirectory;
        this.allowDataLossOnRecovery = allowDataLossOnRecovery;
    }
}

// Stand-in for androidx.sqlite FrameworkSQLiteDatabase: wraps a platform SQLiteDatabase.
package sqlite;

import android.database.sqlite.SQLiteDatabase;

public final class FrameworkSQLiteDatabase {
    public final SQLiteDatabase delegate;

    public FrameworkSQLiteDatabase(SQLiteDatabase delegate) {
        this.delegate = delegate;
    }
}

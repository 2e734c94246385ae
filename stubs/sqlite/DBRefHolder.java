// Stand-in for androidx.sqlite FrameworkSQLiteOpenHelper.DBRefHolder: the cached database wrapper.
package sqlite;

public final class DBRefHolder {
    public FrameworkSQLiteDatabase db;
}

// Stand-in for Room's RoomDatabase: an SQLiteOpenHelper with Room's transaction and query calls.
package storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class SqlDatabase extends SQLiteOpenHelper {
    protected SqlDatabase(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /** Room checks that no coroutine transaction is open; there are no coroutine transactions here. */
    public void assertNotSuspendingTransaction() {
    }

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }

    public Cursor query(SqliteQuery query) {
        return getWritableDatabase().rawQuery(query.sql, query.args);
    }
}

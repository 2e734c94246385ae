// Stand-in for Room's EntityInsertionAdapter: a shared INSERT statement that binds one entity.
package storage;

import android.database.sqlite.SQLiteStatement;

public abstract class InsertAdapter<T> extends SharedStatement {
    public InsertAdapter(SqlDatabase database, String sql) {
        super(database, sql);
    }

    public abstract void bind(SQLiteStatement statement, T entity);
}

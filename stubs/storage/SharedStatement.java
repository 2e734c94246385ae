// Stand-in for Room's SharedSQLiteStatement: one SQL statement compiled on the database when needed.
package storage;

import android.database.sqlite.SQLiteStatement;

public class SharedStatement {
    private final SqlDatabase database;
    private final String sql;

    public SharedStatement(SqlDatabase database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    public SQLiteStatement acquire() {
        return database.getWritableDatabase().compileStatement(sql);
    }

    public void release(SQLiteStatement statement) {
        statement.close();
    }
}

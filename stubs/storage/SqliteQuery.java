// Stand-in for Room's RoomSQLiteQuery: SQL text with its string arguments, for SqlDatabase.query.
package storage;

public final class SqliteQuery {
    final String sql;
    final String[] args;

    private SqliteQuery(int argCount, String sql) {
        this.sql = sql;
        this.args = new String[argCount];
    }

    public static SqliteQuery obtain(int argCount, String sql) {
        return new SqliteQuery(argCount, sql);
    }

    /** index is 1-based, as in SQL. */
    public void bindString(int index, String value) {
        args[index - 1] = value;
    }

    public void release() {
        java.util.Arrays.fill(args, null);
    }
}

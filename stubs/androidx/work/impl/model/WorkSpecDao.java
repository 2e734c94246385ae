// Stand-in for androidx.work.impl.model.WorkSpecDao: only the database it queries.
package androidx.work.impl.model;

import storage.SqlDatabase;

public class WorkSpecDao {
    public final SqlDatabase database;

    public WorkSpecDao(SqlDatabase database) {
        this.database = database;
    }
}

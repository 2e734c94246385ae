// Stand-in for androidx.sqlite FrameworkSQLiteDatabase: wraps a platform SQLiteDatabase (field a).
package b1;

import android.database.sqlite.SQLiteDatabase;

public final class c_2 {
    public final SQLiteDatabase a;

    public c_2(SQLiteDatabase a) {
        this.a = a;
    }
}

// Stand-in for androidx.sqlite FrameworkSQLiteOpenHelper.DBRefHolder: the cached database wrapper (field a).
package b1;

public final class d_2 {
    public c_2 a;
}

// Stand-in for androidx.sqlite SupportSQLiteOpenHelper (and its Callback).
package sqlite;

public interface OpenHelper {
    interface Callback {
    }
}

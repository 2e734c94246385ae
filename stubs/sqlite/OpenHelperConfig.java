// Stand-in for androidx.sqlite SupportSQLiteOpenHelper.Configuration: database name and callback.
package sqlite;

public class OpenHelperConfig {
    public final String name;
    public final OpenHelper.Callback callback;

    public OpenHelperConfig(String name, OpenHelper.Callback callback) {
        this.name = name;
        this.callback = callback;
    }
}

// Stand-in for androidx.work.impl.model.PreferenceDao: writes one key/long row of the Preference table.
package androidx.work.impl.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import storage.SqlDatabase;
import workstore.PreferenceEntry;

public class PreferenceDao {
    private final SqlDatabase database;

    public PreferenceDao(SqlDatabase database) {
        this.database = database;
    }

    public void insertPreference(PreferenceEntry preference) {
        ContentValues values = new ContentValues();
        values.put("key", preference.key);
        values.put("long_value", preference.value);
        database.getWritableDatabase().insertWithOnConflict("Preference", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}

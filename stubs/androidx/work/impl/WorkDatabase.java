// Stand-in for androidx.work.impl.WorkDatabase: the workspec and Preference tables on plain SQLite.
package androidx.work.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.impl.model.PreferenceDao;
import androidx.work.impl.model.WorkSpecDao;

import storage.SqlDatabase;

public class WorkDatabase extends SqlDatabase {
    private final WorkSpecDao workSpecDao = new WorkSpecDao(this);
    private final PreferenceDao preferenceDao = new PreferenceDao(this);

    public WorkDatabase(Context context) {
        super(context, "androidx.work.workdb", 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE workspec (id TEXT PRIMARY KEY NOT NULL, state INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE Preference (`key` TEXT PRIMARY KEY NOT NULL, long_value INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public WorkSpecDao workSpecDao() {
        return workSpecDao;
    }

    public PreferenceDao preferenceDao() {
        return preferenceDao;
    }
}

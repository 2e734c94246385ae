package com.lanlalio.salonpro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.customers.CustomerDao;
import storage.SqlDatabase;

/** The app's customer cache: one customers table, kept in the app's files directory. */
public final class AppDatabase extends SqlDatabase {
    private static AppDatabase instance;
    private CustomerDao customerDao;

    private AppDatabase(Context context) {
        super(context, new File(context.getFilesDir(), "salonpro.db").getPath(), 1);
    }

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized CustomerDao customerDao() {
        if (customerDao == null) {
            customerDao = new CustomerDao(this);
        }
        return customerDao;
    }

    // id is not unique: entries without an id are only inserted, and upserts delete by id and salon first.
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE customers (id TEXT NOT NULL, salonId TEXT NOT NULL, name TEXT,"
                + " phone TEXT NOT NULL, lastVisitLabel TEXT, visitCount INTEGER NOT NULL,"
                + " totalSpentLabel TEXT)");
    }

    // The table is a cache of Firestore data, so a new schema starts empty.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS customers");
        onCreate(db);
    }
}

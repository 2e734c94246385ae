/*
 * Reads and writes the local customers table. Each lookup and delete is limited to one salon, and
 * the clear statement covers all salons. findByPhone and searchByPhone share findOne, which binds
 * two arguments, runs the query and maps the first row into a Customer, or returns null. Inserts
 * go through customerInsertAdapter, whose bind fills the seven columns in the order of its INSERT.
 * Deletes run directly on the writable database.
 */
package app.customers;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import storage.InsertAdapter;
import storage.SharedStatement;
import storage.SqlDatabase;
import storage.SqliteQuery;

/** Queries on the customers table. */
public final class CustomerDao {
    public final SqlDatabase database;
    /** Deletes every customer of every salon. */
    public final SharedStatement clearStatement;
    public final InsertAdapter<Customer> customerInsertAdapter;

    public CustomerDao(SqlDatabase database) {
        this.database = database;
        this.clearStatement = new SharedStatement(database, "DELETE FROM customers");
        // The column order in this SQL must match bind indexes 1 to 7. id, salonId and phone go
        // through bindString, which throws on null, so they must be non-null.
        this.customerInsertAdapter = new InsertAdapter<Customer>(database,
                "INSERT INTO customers (id, salonId, name, phone, lastVisitLabel, visitCount, totalSpentLabel)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)") {
            @Override
            public void bind(SQLiteStatement statement, Customer c) {
                statement.bindString(1, c.id);
                statement.bindString(2, c.salonId);
                bindNullable(statement, 3, c.name);
                statement.bindString(4, c.phone);
                bindNullable(statement, 5, c.lastVisitLabel);
                statement.bindLong(6, c.visitCount);
                bindNullable(statement, 7, c.totalSpentLabel);
            }
        };
    }

    /**
     * Binds SQL NULL for a null string, because bindString does not accept null.
     */
    private static void bindNullable(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /** The customer of the salon with exactly this phone, or null. */
    public Customer findByPhone(String phone, String salonId) {
        return findOne("SELECT * FROM customers WHERE phone = ? AND salonId = ? LIMIT 1", phone, salonId);
    }

    /** A customer of the salon whose phone ends in these digits, or null. */
    public Customer searchByPhone(String digits, String salonId) {
        // The pattern is '%' followed by the digits, so "1234" matches "05551234"; a % or _ in
        // digits acts as a wildcard. With no ORDER BY, the row LIMIT 1 picks among several matches
        // is not fixed.
        return findOne("SELECT * FROM customers WHERE phone LIKE '%' || ? AND salonId = ? LIMIT 1", digits, salonId);
    }

    public void deleteCustomer(String id, String salonId) {
        database.getWritableDatabase().delete("customers", "id = ? AND salonId = ?", new String[]{id, salonId});
    }

    public void deleteByPhone(String phone, String salonId) {
        database.getWritableDatabase().delete("customers", "phone = ? AND salonId = ?", new String[]{phone, salonId});
    }

    /**
     * first is bound to the first placeholder and salonId to the second, so each caller's SQL must
     * test the salon second.
     */
    private Customer findOne(String sql, String first, String salonId) {
        // The query is obtained with two argument slots and released in the finally block, after
        // the cursor is closed.
        SqliteQuery query = SqliteQuery.obtain(2, sql);
        query.bindString(1, first);
        query.bindString(2, salonId);
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(query);
        try {
            // An empty result gives null instead of an exception.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Columns are looked up by name, so the column order of SELECT * does not matter; a
            // missing column throws.
            return new Customer(
                    cursor.getString(cursor.getColumnIndexOrThrow("id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("salonId")),
                    cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("phone")),
                    cursor.getString(cursor.getColumnIndexOrThrow("lastVisitLabel")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("visitCount")),
                    cursor.getString(cursor.getColumnIndexOrThrow("totalSpentLabel")));
        } finally {
            cursor.close();
            query.release();
        }
    }
}

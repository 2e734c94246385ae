// Stand-in for SQLiteEventStore's loadActiveContexts lambda: the transport contexts that still have events.
package support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import contexts.DeliveryContext;

public final class StoreQuery {
    /** kind selects the lambda in the real store; 3, loading the active contexts, is the only one here. */
    public StoreQuery(int kind) {
    }

    public Object apply(SQLiteDatabase db) {
        List<DeliveryContext> contexts = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(
                "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                new String[0])) {
            while (cursor.moveToNext()) {
                contexts.add(new DeliveryContext(cursor.getString(1), cursor.getInt(2), cursor.getBlob(3)));
            }
        }
        return contexts;
    }
}

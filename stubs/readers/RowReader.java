// Stand-in for SQLiteEventStore's loadClientMetrics cursor lambda: drop rows grouped by log source into the metrics.
package readers;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import metrics.DropReason;
import metrics.MetricsSnapshot;
import store.LocalEventStore;
import support.MetricsBuilder;

public final class RowReader {
    private final LocalEventStore store;
    private final Map<Object, Object> droppedBySource;
    private final MetricsBuilder builder;

    /** kind selects the lambda in the real store; 3, the drop-counter reader, is the only one here. */
    public RowReader(LocalEventStore store, Map<Object, Object> droppedBySource, MetricsBuilder builder, int kind) {
        this.store = store;
        this.droppedBySource = droppedBySource;
        this.builder = builder;
    }

    /** Reads rows of (log_source, reason, events_dropped_count); the window runs from the last upload to now. */
    @SuppressWarnings("unchecked")
    public Object apply(Cursor cursor) {
        while (cursor.moveToNext()) {
            String logSource = cursor.getString(0);
            DropReason reason = DropReason.forNumber(cursor.getInt(1));
            long count = cursor.getLong(2);
            List<Object> dropped = (List<Object>) droppedBySource.get(logSource);
            if (dropped == null) {
                dropped = new ArrayList<>();
                droppedBySource.put(logSource, dropped);
            }
            dropped.add(new MetricsSnapshot.Dropped(count, reason));
        }
        for (Map.Entry<Object, Object> entry : droppedBySource.entrySet()) {
            builder.items.add(new MetricsSnapshot.SourceMetrics((String) entry.getKey(), (List<Object>) entry.getValue()));
        }
        try (Cursor state = store.getDatabase().rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0])) {
            if (state.moveToFirst()) {
                builder.start = state.getLong(0);
            }
        }
        return builder.build(store.clock.getTime());
    }
}

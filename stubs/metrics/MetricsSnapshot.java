// Stand-in for datatransport ClientMetrics: the time window, per-log-source drop counts, global metrics and app namespace.
package metrics;

import java.util.Collections;
import java.util.List;

public final class MetricsSnapshot {
    /** The default (empty) instance. */
    public static final MetricsSnapshot code = new MetricsSnapshot(null, 0L, Collections.emptyList(), null, "");

    /** Stand-in for LogEventDropped. */
    public static final class Dropped {
        public final long count;
        public final DropReason reason;

        public Dropped(long count, DropReason reason) {
            this.count = count;
            this.reason = reason;
        }
    }

    /** Stand-in for LogSourceMetrics. */
    public static final class SourceMetrics {
        public final String logSource;
        public final List<Object> dropped;

        public SourceMetrics(String logSource, List<Object> dropped) {
            this.logSource = logSource;
            this.dropped = dropped;
        }
    }

    public final Long start;
    public final long end;
    public final List<Object> items;
    public final Object summary;
    public final String label;

    public MetricsSnapshot(Long start, long end, List<Object> items, Object summary, String label) {
        this.start = start;
        this.end = end;
        this.items = items;
        this.summary = summary;
        this.label = label;
    }
}

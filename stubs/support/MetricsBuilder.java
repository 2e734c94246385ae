// Stand-in for datatransport ClientMetrics.Builder.
package support;

import java.util.List;

import metrics.MetricsSnapshot;

public final class MetricsBuilder {
    public Long start;
    public List<Object> items;
    public Object summary;
    public String label;

    public MetricsSnapshot build(long end) {
        return new MetricsSnapshot(start, end, items, summary, label);
    }
}

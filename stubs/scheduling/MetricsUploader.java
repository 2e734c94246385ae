// Stand-in for datatransport Uploader: its event store.
package scheduling;

import store.LocalEventStore;

public final class MetricsUploader {
    public final LocalEventStore eventStore;

    public MetricsUploader(LocalEventStore eventStore) {
        this.eventStore = eventStore;
    }
}

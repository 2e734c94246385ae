// Stand-in for datatransport WorkInitializer: its event store and work scheduler.
package scheduling;

import contexts.DeliveryContext;
import store.LocalEventStore;

public final class ChannelBinding {
    /** Stand-in for datatransport WorkScheduler. */
    public interface Scheduler {
        void schedule(DeliveryContext context, int attemptNumber, boolean force);
    }

    public final LocalEventStore store;
    public final Scheduler scheduler;

    public ChannelBinding(LocalEventStore store, Scheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }
}

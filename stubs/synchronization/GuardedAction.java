// Stand-in for datatransport SynchronizationGuard.CriticalSection.
package synchronization;

public interface GuardedAction {
    Object execute();
}

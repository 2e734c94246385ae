// Stand-in for Play Integrity's internal event record (com.google.android.play.integrity.internal): an event type and its time.
package integrity;

public final class EventRecord {
    public final int type;
    public final long timestamp;

    public EventRecord(int type, long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }
}

// Stand-in for datatransport LogEventDropped.Reason (the values used here).
package metrics;

public enum DropReason {
    REASON_UNKNOWN(0),
    MESSAGE_TOO_OLD(1);

    public final int number;

    DropReason(int number) {
        this.number = number;
    }

    public static DropReason forNumber(int number) {
        for (DropReason reason : values()) {
            if (reason.number == number) return reason;
        }
        return REASON_UNKNOWN;
    }
}

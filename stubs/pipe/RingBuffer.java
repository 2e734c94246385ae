// Stand-in for CameraX ArrayRingBuffer as camera-pipe ZslControl holds it: images (first), lock (second), on-remove callback (third).
package pipe;

import java.util.ArrayDeque;

public class RingBuffer {
    public final ArrayDeque<Object> first = new ArrayDeque<>();
    public final Object second = new Object();
    public final Object third;

    public RingBuffer(Object onRemoveCallback) {
        this.third = onRemoveCallback;
    }

    /** Removes and returns the oldest item (newest ones are added at the front). */
    public Object dequeue() {
        synchronized (second) {
            return first.pollLast();
        }
    }
}

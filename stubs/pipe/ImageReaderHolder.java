// Stand-in for camera-pipe ZslControl: the ring buffer its reprocessing reader feeds.
package pipe;

public class ImageReaderHolder {
    public final RingBuffer ringBuffer;

    public ImageReaderHolder(RingBuffer ringBuffer) {
        this.ringBuffer = ringBuffer;
    }
}

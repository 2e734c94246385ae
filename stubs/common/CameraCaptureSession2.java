// Stand-in for CameraX MetadataImageReader: counts images not yet acquired and queues those it takes in.
package common;

import core.ImageSource;

import java.util.ArrayDeque;

public class CameraCaptureSession2 implements ImageSource {
    public final Object lock = new Object();
    public int pendingCount;
    private final ArrayDeque<CapturedImage> images = new ArrayDeque<>();

    /** Takes the newly available image from the reader and queues it. */
    public void onImageIncoming(ImageSource imageReader) {
        synchronized (lock) {
            CapturedImage image = imageReader.acquireLatestImage();
            if (image != null) {
                pendingCount--;
                images.add(image);
            }
        }
    }

    /** The newest queued image; older ones are closed. */
    @Override
    public CapturedImage acquireLatestImage() {
        synchronized (lock) {
            CapturedImage latest = images.pollLast();
            for (CapturedImage older; (older = images.poll()) != null; ) {
                older.close();
            }
            return latest;
        }
    }
}

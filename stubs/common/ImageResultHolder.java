// Stand-in for the CameraX instance (CameraX): what its shutdown stops.
package common;

import android.os.HandlerThread;

import java.util.concurrent.Executor;

import camera.PresenceState;
import core.CameraRegistry;
import kotlin.Lazy;

/**
 * Only holds what shutdown stops; unlike CameraX, it has no shutdown method itself.
 */
public class ImageResultHolder {
    public interface Worker {
        void stop();
    }

    public final PresenceState presenceState;
    public final HandlerThread handlerThread;
    public final Executor executor;
    public final Worker worker;
    public final Lazy<?> lazyTracker;
    public final CameraRegistry cameraRegistry;

    public ImageResultHolder(PresenceState presenceState, HandlerThread handlerThread, Executor executor,
            Worker worker, Lazy<?> lazyTracker, CameraRegistry cameraRegistry) {
        this.presenceState = presenceState;
        this.handlerThread = handlerThread;
        this.executor = executor;
        this.worker = worker;
        this.lazyTracker = lazyTracker;
        this.cameraRegistry = cameraRegistry;
    }
}

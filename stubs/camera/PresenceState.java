// Stand-in for camera-pipe's PipeCameraPresenceSource: stop flag, id scanner, fetcher and lazy pipe session.
package camera;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import pipe.PresenceFetcher;
import pipeline.PipeSession;

public class PresenceState {
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public final CameraIdScanner cameraIdScanner = new CameraIdScanner();
    public final PresenceFetcher presenceFetcher;
    public final Lazy<PipeSession> pipeSession;

    public PresenceState(PresenceFetcher presenceFetcher, Lazy<PipeSession> pipeSession) {
        this.presenceFetcher = presenceFetcher;
        this.pipeSession = pipeSession;
    }
}

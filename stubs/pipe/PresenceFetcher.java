// Stand-in for camera-pipe's camera-presence fetcher: its scope, camera source and collection state.
package pipe;

import android.hardware.camera2.CameraManager;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

public class PresenceFetcher {
    public final AtomicBoolean collecting = new AtomicBoolean(false);
    public Job collectionJob;
    public final CoroutineScope scope;
    public final CameraManager cameraManager;

    public PresenceFetcher(CoroutineScope scope, CameraManager cameraManager) {
        this.scope = scope;
        this.cameraManager = cameraManager;
    }
}

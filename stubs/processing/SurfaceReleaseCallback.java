// Stand-in for DefaultSurfaceProcessor's input-surface release lambda (stores its captures).
package processing;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import camera.PendingSurface;

/**
 * Nothing is released here; CameraX releases the texture and surface.
 */
public class SurfaceReleaseCallback {
    private final SurfaceProcessor processor;
    private final PendingSurface request;
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;

    public SurfaceReleaseCallback(SurfaceProcessor processor, PendingSurface request, SurfaceTexture surfaceTexture, Surface surface) {
        this.processor = processor;
        this.request = request;
        this.surfaceTexture = surfaceTexture;
        this.surface = surface;
    }
}

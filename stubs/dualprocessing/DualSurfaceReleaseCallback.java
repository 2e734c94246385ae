// Stand-in for DualSurfaceProcessor's input-surface release lambda (stores its captures).
package dualprocessing;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Stores its captures only; it never releases the texture or surface.
 */
public class DualSurfaceReleaseCallback {
    private final DualSurfaceProcessor processor;
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;

    public DualSurfaceReleaseCallback(DualSurfaceProcessor processor, SurfaceTexture surfaceTexture, Surface surface) {
        this.processor = processor;
        this.surfaceTexture = surfaceTexture;
        this.surface = surface;
    }
}
